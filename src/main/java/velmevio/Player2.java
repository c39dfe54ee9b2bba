/*
 * Holds per-player flags, score and lives plus a Sweep and a Record; the constructor creates both
 * before reset clears them.
 */
package velmevio;

final class Player2
{
	boolean loaded;
	boolean dirty;
	
	byte state;
	
	int score;
	int lives;
	
	Sweep stash;
	Record stats;

	Player2()
	{
		stash = new Sweep();
		stats = new Record();
		reset();
	}
	
	final void reset() 
	{
		loaded = false;
		state = 0;
		dirty = false;
		score = 0;
		lives = 0;
		stash.reset();
		stats.reset();
	}
}
