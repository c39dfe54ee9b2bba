/*
 * Per-actor state record kept in Actor.state, carrying one int, value.
 */
package velmevio;

final class ValueCounter extends Record2
{
	int value;
}
