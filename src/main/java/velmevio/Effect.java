/*
 * A NumberBase with an active flag and a byte phase, fields only.
 */
package velmevio;

final class Effect extends NumberBase
{
	boolean active;
	byte phase;
}
