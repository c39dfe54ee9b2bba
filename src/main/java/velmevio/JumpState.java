/*
 * Record2 state with a special flag, a step and a timer.
 */
package velmevio;

final class JumpState extends Record2
{
	boolean special;
	int step;
	int timer;
}
