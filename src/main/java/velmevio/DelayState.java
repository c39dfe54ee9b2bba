/*
 * Record2 state that only adds an int tick count.
 */
package velmevio;

final class DelayState extends Record2
{
	int ticks;
}
