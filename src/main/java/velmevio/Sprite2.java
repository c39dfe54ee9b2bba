package velmevio;

/**
 * Element with frame, duration, two tile coordinates and flags; fields only.
 */
final class Sprite2 extends Element
{
	int frame;
	
	int duration;
	
	short tileX;
	short tileY;
	
	short flags;
}
