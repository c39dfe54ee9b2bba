/*
 * Record2 state that only adds an int level.
 */
package velmevio;

final class Gauge extends Record2
{
	int level;
}
