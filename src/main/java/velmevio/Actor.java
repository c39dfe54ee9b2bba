package velmevio;

/**
 * The constructor always builds eight statusEffects entries plus position, tile, frontEffect,
 * backEffect, anim, emote, motion and action. owner, target and state start null.
 */
final class Actor extends Element
{
	boolean facingRight;
	
	boolean visible;
	boolean hostile;
	boolean flashing;
	boolean locked;
	
	byte offsetY;
	byte team;
	int groundY;
	byte kind;
	byte stance;
	
	short health;
	
	boolean dead;
	
	short maxHealth;
	short attack;
	short targetCol;
	
	int id;
	int spriteId;
	
	Actor owner;
	
	Sweep position;
	Sweep tile;
	
	Actor target;
	
	Record2 state;
	
	Record frontEffect;
	Record backEffect;
	Record anim;
	
	Entry[] statusEffects;
	Buffer emote;
	ActorFlags motion;

	ActionSlot action;
	
	int type;
	int behaviorId;
	short areaId, spotId;
	
	Actor()
	{
		position = new Sweep();
		tile = new Sweep();
		
		frontEffect = new Record();
		backEffect = new Record();
		anim = new Record();
		
		statusEffects = new Entry[8];
		emote = new Buffer();
		motion = new ActorFlags();
		action = new ActionSlot();
		
		for (int i = 0; i < 8; i++)
		{
			statusEffects[i] = new Entry();
		}
	}
}
