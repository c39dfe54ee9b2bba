/*
 * PlayerActions.react switches on type, faces sender and casts payload to Weapon (type 0) or
 * IntValue (3, 12).
 */
package velmevio;

final class GameEvent
{
	int type;
	Actor sender;
	NumberBase payload;
}
