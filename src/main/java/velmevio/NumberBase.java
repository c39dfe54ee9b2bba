package velmevio;

/** Base of the event payloads carried in GameEvent.payload. */
class NumberBase
{
}
