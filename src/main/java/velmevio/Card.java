/*
 * Pairs a short key with a Rect created per instance.
 */
package velmevio;

final class Card
{
	short key;
	
	Rect value;

	Card()
	{
		value = new Rect();
	}
}
