package velmevio;

/**
 * Saved game-wide progress (ScreenRenderer.options). stage, then the fields from total to medalFlags,
 * are saved by ScreenRenderer.saveOptions in declaration order.
 */
final class OptionData
{
	int total, best, elapsed;
	byte soundLevel, musicLevel, speedLevel, language, difficulty;
	boolean[] rewardsTaken;
	byte[] levels;
	boolean[] bookFlags;
	boolean[] unlocked;
	boolean[] revealed;
	boolean[] cleared;
	int[] scores;
	boolean[] medalFlags;

	short stage, pendingStage;
	boolean[] scripted;
	int scriptId, row, page, screenId, cursor, focus;
	int gems, score, level, revives, spawnDir;
	byte lastReward;

	OptionData()
	{
		rewardsTaken = new boolean[5];
		levels = new byte[5];
		bookFlags = new boolean[58];
		unlocked = new boolean[14];
		revealed = new boolean[39];
		cleared = new boolean[39];
		scores = new int[39];
		medalFlags = new boolean[13];
		scripted = new boolean[39];
	}

	/** A new game: the story progress goes back to the start (collections, best combo and settings stay). */
	final void reset()
	{
		stage = 0;
		pendingStage = 0;
		scriptId = 0;
		for (int i = 0; i < 39; i++)
		{
			revealed[i] = false;
			cleared[i] = false;
			scores[i] = 0;
			scripted[i] = false;
			if (i < 14)
			{
				unlocked[i] = false;
			}
		}
	}
}
