/*
 * Per-actor state record kept in Actor.state, carrying one short, speed.
 */
package velmevio;

final class WalkState extends Record2
{
	short speed;
}
