package velmevio;

/** World map screen state (GameCanvas.scroller): scroll offsets, node icons and the cursor. */
final class Scroller
{
	short offsetX, offsetY, originX, originY;
	int state, choice, fade, tick;
	byte pendingGroup;
	BattleInfo[] animations;
	Record[] stageIcons;
	Record cursor, marker;

	Scroller()
	{
		animations = new BattleInfo[5];
		stageIcons = new Record[39];
		for (int i = 0; i < 39; i++)
		{
			stageIcons[i] = new Record();
			if (i < 5)
			{
				animations[i] = new BattleInfo();
			}
		}
		cursor = new Record();
		marker = new Record();
	}
}
