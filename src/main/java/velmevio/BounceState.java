/*
 * Record2 state of five byte fields, each limited to -128 to 127.
 */
package velmevio;

final class BounceState extends Record2
{
	byte dx, dy, mode, targetCol, targetRow;
}
