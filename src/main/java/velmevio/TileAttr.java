/*
 * Plain holder of three shorts, type, x and y; no methods.
 */
package velmevio;

final class TileAttr
{
	short type, x, y;
}
