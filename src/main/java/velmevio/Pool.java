/*
 * A Record2 holding an int array and a count; values starts null.
 */
package velmevio;

final class Pool extends Record2
{
	int[] values;
	
	int count;
}
