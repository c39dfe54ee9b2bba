/*
 * Record2 state with an int damage and a byte speed, limited to -128 to 127.
 */
package velmevio;

final class LaunchState extends Record2
{
	int damage;
	byte speed;
}
