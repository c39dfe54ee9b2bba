/*
 * Per-actor state record kept in Actor.state, carrying one int, offset.
 */
package velmevio;

final class ProjectileState extends Record2
{
	int offset;
}
