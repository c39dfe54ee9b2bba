package velmevio;

/** One row of the entity type table (EntityManager.entityTypes). */
final class EntityType
{
	String name;
	byte kind, stance, layer, pushRange, maxRange, hostileFlag;
	short maxHp, money;
	boolean mirrored;
}
