/*
 * A NumberBase whose stats Battle.setWeaponStats fills by weapon type.
 */
package velmevio;

final class Weapon extends NumberBase
{
	short weaponType;
	
	int level;
	int power;
	int range;
	int cooldown;
}
