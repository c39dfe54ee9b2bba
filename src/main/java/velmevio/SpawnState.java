/*
 * Per-actor state record kept in Actor.state: two ints and a byte.
 */
package velmevio;

final class SpawnState extends Record2
{
	int damage;
	int ownerId;
	byte speed;
}
