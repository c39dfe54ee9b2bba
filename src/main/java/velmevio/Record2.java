package velmevio;

/** Base of the per-actor state objects held in Actor.state. */
class Record2
{
}
