/*
 * Plain holder of battle and menu fields with no logic besides the constructor, which allocates
 * every fixed-size array and its elements.
 */
package velmevio;

/** Battle and menu state of GameCanvas (GameCanvas.battleState), shared by its screens. */
final class Flags
{
	int mode, step, timer, delay, choice, target;
	Actor actor;
	short stage;
	short posX, posY, lastX, lastY;
	long startTime, endTime;
	boolean ended, finished, locked, redrawAll, hideHud;
	boolean overlayActive, fadingIn, fadingOut;
	int fadeColor;
	int textTicks, lineIndex;
	Dialog[] lines;
	IntValue textCursor;
	int hitCount, comboCount, comboFrame, maxCombo;
	boolean comboActive;
	Timeline comboTime;
	int recordDisplay, recordTimer;
	int turnCount, rewardCount;
	int soundId, messageCount;
	/**
	 * messageIds, messageTypes and messageTimers each hold 2 entries.
	 */
	byte[] messageIds;
	short[] messageTypes;
	int[] messageTimers;
	Player2[] slots;
	Record[] records;
	/**
	 * Controller animates and draws status marks from entry 7; effectLoaded has one flag per
	 * entry.
	 */
	BattleInfo[] frames;
	boolean[] effectLoaded;
	BattleInfo effectSprite, hotmenuPet;

	Flags()
	{
		textCursor = new IntValue(0);
		comboTime = new Timeline();
		messageIds = new byte[2];
		messageTypes = new short[2];
		messageTimers = new int[2];
		slots = new Player2[64];
		records = new Record[3];
		frames = new BattleInfo[8];
		effectLoaded = new boolean[8];
		effectSprite = new BattleInfo();
		hotmenuPet = new BattleInfo();
		// One pass of 64 fills slots, and the first 8 and 3 passes also fill frames and records.
		for (int i = 0; i < 64; i++)
		{
			slots[i] = new Player2();
			if (i < 8)
			{
				frames[i] = new BattleInfo();
			}
			if (i < 3)
			{
				records[i] = new Record();
			}
		}
	}
}
