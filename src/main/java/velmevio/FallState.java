/*
 * Record2 state with two byte fields and an int damage.
 */
package velmevio;

final class FallState extends Record2
{
	byte dx, dy;
	int damage;
}
