/*
 * Pair of ints, x and y; reset sets both back to zero.
 */
package velmevio;

final class Sweep
{
	int x, y;

	final void reset()
	{
		x = 0;
		y = 0;
	}
}
