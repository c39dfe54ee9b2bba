package velmevio;

/**
 * The constructor always builds eight equipment entries plus velocity, position, stats, status,
 * animation and inventory. owner, target and state start null.
 */
final class Actor extends Element
{
	boolean alive;
	
	boolean visible;
	boolean solid;
	boolean flipped;
	boolean locked;
	
	byte facing;
	byte team;
	int group;
	byte kind;
	byte stance;
	
	short health;
	
	boolean dead;
	
	short maxHealth;
	short attack;
	short defense;
	
	int exp;
	int gold;
	
	Actor owner;
	
	Sweep velocity;
	Sweep position;
	
	Actor target;
	
	Record2 state;
	
	Record statsA;
	Record statsB;
	Record statsC;
	
	Entry[] equipment;
	Buffer status;
	ActorFlags animation;

	ActionSlot inventory;
	
	int timer;
	int frame;
	short areaId, spotId;
	
	Actor()
	{
		velocity = new Sweep();
		position = new Sweep();
		
		statsA = new Record();
		statsB = new Record();
		statsC = new Record();
		
		equipment = new Entry[8];
		status = new Buffer();
		animation = new ActorFlags();
		inventory = new ActionSlot();
		
		for (int i = 0; i < 8; i++)
		{
			equipment[i] = new Entry();
		}
	}
}
