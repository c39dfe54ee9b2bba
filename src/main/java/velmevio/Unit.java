/*
 * A Record2 with a direction, an alive flag and three coords.
 */
package velmevio;

final class Unit extends Record2
{
	byte direction;
	
	boolean alive;

	int[] coords;

	Unit()
	{
		coords = new int[3];
	}
}
