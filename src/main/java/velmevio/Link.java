/*
 * A Record2 with an int array and a size; values starts null.
 */
package velmevio;

final class Link extends Record2
{
	int[] values;
	
	int size;
}
