/*
 * Record2 state that only adds an int damage.
 */
package velmevio;

final class DashState extends Record2
{
	int damage;
}
