/*
 * A Record2 with an index and a Rect target created per instance.
 */
package velmevio;

final class Slot2 extends Record2
{
	int index;
	Rect target;

	Slot2()
	{
		target = new Rect();
	}
}
