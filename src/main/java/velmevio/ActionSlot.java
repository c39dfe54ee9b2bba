package velmevio;

/** The actor's current action code, the previous one and the primary (next) code. */
final class ActionSlot
{
	Actor actor;
	short code;
	short previous;
	short primary;
}
