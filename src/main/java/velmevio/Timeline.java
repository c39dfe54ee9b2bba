package velmevio;

/** A time stamp set by App.markTime and tested by App.hasElapsed. */
final class Timeline
{
	long time;
}
