package velmevio;

/** An image region drawn at an offset within a Layer. */
final class Part
{
	Rect source;
	Sweep bounds;
	short imageIndex;
	boolean mirrored;
	short opacity;

	Part()
	{
		source = new Rect();
		bounds = new Sweep();
	}
}
