/*
 * Holds a Sprite created per instance, an index and an inUse flag.
 */
package velmevio;

final class Frame
{
	Sprite image;
	
	int index;
	
	boolean inUse;

	Frame()
	{
		image = new Sprite();
	}
}
