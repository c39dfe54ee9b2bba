/*
 * Per-actor state record kept in Actor.state, carrying one int, ticks.
 */
package velmevio;

final class RechargeState extends Record2
{
	int ticks;
}
