/*
 * Record2 state that only adds an int timer.
 */
package velmevio;

final class FlyState extends Record2
{
	int timer;
}
