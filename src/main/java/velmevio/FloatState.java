/*
 * Record2 state with a short damage, at most 32767, and an int timer.
 */
package velmevio;

final class FloatState extends Record2
{
	short damage;
	int timer;
}
