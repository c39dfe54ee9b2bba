/*
 * Holds the App's EntityManager once init has run. setWeaponStats fills a Weapon from a fixed
 * table keyed by weapon type, with zeros for unknown types, and queueAction wraps sender, type and
 * payload in a new GameEvent and returns what EntityManager.handleMessage reports for the target.
 * init must run before queueAction.
 */
package velmevio;

public final class Battle
{
	private App game;
	
	private EntityManager entityManager;
	
	public Battle()
	{
		game = App.instance;
	}
	
	public final void init()
	{
		entityManager = game.entityManager;
	}
	
	public static void setWeaponStats(Weapon w,int weaponType,int level,boolean positive)
	{
		switch(weaponType)
		{
		case 10:
		{
			w.power=4;
			w.range=5;
			w.cooldown=256;
			break;
		}
		case 19:
		{
			w.power=10;
			w.range=30;
			w.cooldown=64;
			break;
		}
		case 11:
		{
			w.power=30;
			w.range=15;
			w.cooldown=128;
			break;
		}
		case 12:
		{
			w.power=0;
			w.range=100;
			w.cooldown=42;
			break;
		}
		default:
		{
			w.power=0;
			w.range=0;
			w.cooldown=0;
			break;
		}
		}
		    w.weaponType=(short)weaponType;
		    w.level = level;
		    if(!positive)
		    {
		      // Negating flips the table value, so type 11 with positive false gives power -30,
		      // while zero powers stay 0.
		      w.power= -w.power;
		    }
	}

	public final boolean queueAction(Actor from, Actor to, int type, NumberBase payload)
	{
		GameEvent event = new GameEvent();
		event.sender = from;
		event.type = type;
		event.payload = payload;
		return entityManager.handleMessage(to, event);
	}
}
