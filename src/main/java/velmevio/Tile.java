/*
 * A Record2 adding kind, level and power fields, with no behavior.
 */
package velmevio;

final class Tile extends Record2
{
	byte kind;
	byte level;
	
	short power;
}
