/*
 * Holds one static Rect, created once when the class loads and shared by every user.
 */
package velmevio;

final class Palette
{
	static Rect bounds = new Rect();
}
