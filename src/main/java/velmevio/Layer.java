package velmevio;

/** One animation frame of a sprite: its parts, hit cards and bounding box. */
final class Layer
{
	Part[] parts;
	byte partCount;
	Card[] cards;
	short cardCount;
	Rect bounds, scratch;
	int duration;

	Layer()
	{
		bounds = new Rect();
		scratch = new Rect();
	}
}
