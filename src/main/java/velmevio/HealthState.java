/*
 * Record2 state that only adds an int timer.
 */
package velmevio;

final class HealthState extends Record2
{
	int timer;
}
