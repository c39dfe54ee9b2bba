/*
 * Per-actor state record: a short, two ints and a boolean flag.
 */
package velmevio;

final class SlideState extends Record2
{
	short damage;
	int ownerId;
	boolean triggerOwner;
	int delay;
}
