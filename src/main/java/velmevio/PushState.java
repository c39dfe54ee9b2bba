/*
 * Per-actor state record: a short, a byte and two ints.
 */
package velmevio;

final class PushState extends Record2
{
	short damage;
	byte dx;
	int dy;
	int ownerId;
}
