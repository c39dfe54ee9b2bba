package velmevio;

import javax.microedition.lcdui.Image;

/** An image with its width and height. */
final class Sprite
{
	Image image;
	int width, height;
}
