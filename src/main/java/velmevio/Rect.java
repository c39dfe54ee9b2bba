/*
 * Plain mutable rectangle: integer position and size, package-visible fields.
 */
package velmevio;

final class Rect
{
	int x, y, width, height;
}
