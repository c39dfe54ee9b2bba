/*
 * A Record2 adding kind, state, value and count fields, with no behavior.
 */
package velmevio;

final class Item extends Record2
{
	byte kind;
	byte state;

	short value;
	
	int count;
}
