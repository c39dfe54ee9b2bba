package velmevio;

/** Record2 base of ByteRecord; adds nothing. */
class ActorState extends Record2
{
}
