/*
 * A Record2 that adds one int field, savedTile.
 */
package velmevio;

final class Counter extends Record2
{
	int savedTile;
}
