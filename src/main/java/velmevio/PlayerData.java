/*
 * Holds the player actor's stats, equipment and skill tables plus runtime-only fields. The
 * constructor allocates every array and fills each element of entries, slots, buffs and weapons,
 * so none of those holds null after construction.
 */
package velmevio;

/**
 * The player actor's state record. The fields from posX to entries are saved by
 * ScreenRenderer.saveGame in declaration order.
 */
final class PlayerData extends Record2
{
	short posX, posY;
	boolean alive, hidden;
	byte facing, frame, mode, stage;
	short health, maxHealth, mana;
	boolean charged;
	byte rank, strength, guard;
	short experience, money;
	boolean boosted;
	byte agility;
	short maxMana;
	byte fortune;
	Record mainBlock, sideBlock;
	byte[] equipped;
	byte[][] skillSlots;
	byte[] skillLevels;
	Slot[] weapons;
	short[] counts;
	Entry[] entries;

	/**
	 * These fields lie outside the posX-to-entries range that saveGame writes.
	 */
	byte heroIndex;
	int level;
	int chargeLevel;
	int[] cooldowns;
	Entry[] buffs;
	ItemIcon[] slots;
	Record effect;
	boolean ready, frozen;
	int counter, delay;

	PlayerData()
	{
		mainBlock = new Record();
		sideBlock = new Record();
		equipped = new byte[3];
		skillSlots = new byte[3][3];
		skillLevels = new byte[30];
		weapons = new Slot[3];
		counts = new short[30];
		entries = new Entry[30];
		cooldowns = new int[30];
		buffs = new Entry[11];
		slots = new ItemIcon[30];
		effect = new Record();
		// One 30-step loop fills three arrays at once; the i < 11 and i < 3 guards stop at the
		// shorter buffs and weapons arrays.
		for (int i = 0; i < 30; i++)
		{
			entries[i] = new Entry();
			slots[i] = new ItemIcon();
			if (i < 11)
			{
				buffs[i] = new Entry();
			}
			if (i < 3)
			{
				weapons[i] = new Slot();
			}
		}
	}
}
