/*
 * Actor state whose constructor creates hitRect, so it starts non-null.
 */
package velmevio;

final class SpinState extends Record2
{
	Rect hitRect;
	int speed;
	int ticks;

	SpinState()
	{
		hitRect = new Rect();
	}
}
