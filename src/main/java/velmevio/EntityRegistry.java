package velmevio;

/** The live entity list and the sprite definition of each of the 76 entity types. */
final class EntityRegistry
{
	ListNode list;
	BattleInfo[] sprites;
	BattleInfo emoteInfo;
	boolean emoteLoaded;
	int nextId;

	EntityRegistry()
	{
		sprites = new BattleInfo[76];
		for (int i = 0; i < 76; i++)
		{
			sprites[i] = new BattleInfo();
		}
		emoteInfo = new BattleInfo();
	}
}
