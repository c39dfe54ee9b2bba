package velmevio;

/**
 * active starts false, and each entry creates its own anim Record.
 */
final class Entry
{
	boolean active;
	byte type;
	byte ticks;
	
	byte tier;
	
	short ticksLeft;
	
	Record anim;

	Entry()
	{
		anim = new Record();
	}
}
