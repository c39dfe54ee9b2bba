/*
 * Per-actor state record kept in Actor.state, carrying one int, value.
 */
package velmevio;

final class Speed extends Record2
{
	int value;
}
