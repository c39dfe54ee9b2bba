/*
 * Per-actor state record kept in Actor.state: a boolean and a short.
 */
package velmevio;

final class StunState extends Record2
{
	boolean armed;
	short damage;
}
