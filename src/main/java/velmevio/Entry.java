package velmevio;

/**
 * used starts false, and each entry creates its own data Record.
 */
final class Entry
{
	boolean used;
	byte type;
	byte flags;
	
	byte tier;
	
	short hp;
	
	Record data;

	Entry()
	{
		data = new Record();
	}
}
