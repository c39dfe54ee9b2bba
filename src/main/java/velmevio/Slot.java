package velmevio;

/** A weapon's proficiency record; four ints in the save. */
final class Slot
{
	int level, exp, limit, critChance;
}
