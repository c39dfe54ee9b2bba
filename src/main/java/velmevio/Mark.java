/*
 * A Record2 that adds a single byte field, kind.
 */
package velmevio;

final class Mark extends Record2
{
	byte kind;
}
