/*
 * Preallocates five-entry coordinate arrays, five BattleInfo points and five Record slots, plus
 * single position, target, stats and extra objects; count, flags and level start at zero.
 */
package velmevio;

final class Scene
{
	int count;
	
	int[] xs;
	int[] ys;
	int[] ws;
	int[] hs;
	
	short flags;

	byte level;
	
	BattleInfo position;
	
	BattleInfo[] points;
	BattleInfo target;
	
	Record stats;
	Record[] slots;
	Record extra;

	Scene()
	{
		xs = new int[5];
		ys = new int[5];
		ws = new int[5];
		hs = new int[5];
		
		position = new BattleInfo();
		points = new BattleInfo[5];
		target = new BattleInfo();
		stats = new Record();
		// allocated and discarded
		new Record();
		extra = new Record();
		
		slots = new Record[5];
		
		for (int i = 0; i < 5; i++)
		{
			points[i] = new BattleInfo();
		}
		
		for (int i = 0; i < 5; i++)
		{
			slots[i] = new Record();
		}
	}
}
