/*
 * A Record2 that adds a single byte field, mode.
 */
package velmevio;

final class Trigger extends Record2
{
	byte mode;
}
