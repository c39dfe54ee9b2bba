/*
 * Per-actor state record kept in Actor.state: a short and an int.
 */
package velmevio;

final class RollState extends Record2
{
	short damage;
	int speed;
}
