/*
 * A Record2 with a hidden flag, cycle counter and per-instance Timeline.
 */
package velmevio;

final class Stage extends Record2
{
	boolean hidden;
	byte cyclesLeft;
	
	Timeline data;

	Stage()
	{
		data = new Timeline();
	}
}
