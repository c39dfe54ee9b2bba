/*
 * A Record2 adding a byte kind and an int amount.
 */
package velmevio;

final class Pickup extends Record2
{
	byte kind;
	int amount;
}
