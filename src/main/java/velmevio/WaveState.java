/*
 * Per-actor state record kept in Actor.state, carrying one int, timer.
 */
package velmevio;

final class WaveState extends Record2
{
	int timer;
}
