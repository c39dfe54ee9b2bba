package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 9 and 16: an enemy (ActorStateMachine) turns to the hero, walks to him and attacks; then the
 * rules its states rest on: death pays and removes, a shield stops all but a launching
 * blow, a shot (Projectile) flies and ends where it hits, a turret without a death state goes at once. Enemies are placed next to the hero in the
 * tutorial, whose own enemies stand behind a wall.
 */
public class EnemyTest extends Harness {

	static Actor hero;
	static Actor enemy;

	@BeforeClass
	public static void play() throws Exception {
		toPlay();
		hero = app.playerActions.player;
	}

	static Actor place(int type, int columns) throws InterruptedException {
		betweenFrames(() -> enemy = app.entityManager.spawnEntity(type, hero.tile.x + columns, hero.tile.y));
		return enemy;
	}

	static void blow(Actor target, int type, int weaponType, int level) throws InterruptedException {
		Weapon w = new Weapon();
		Battle.setWeaponStats(w, weaponType, level, true);
		betweenFrames(() -> app.battle.queueAction(hero, target, type, w));
	}

	@Test
	public void anEnemyWalksToTheHeroAndAttacks() throws Exception {
		Actor e = place(1, 4);
		int hp = hero.health;
		int x = e.position.x;
		waitFor("walks", () -> e.action.code == 1);
		assertFalse("turned to the hero (left)", e.facingRight);
		waitFor("attacks", () -> e.action.code == 4);
		assertTrue("came closer", e.position.x < x);
		waitFor("the blow lands", () -> hero.health < hp);
		e.visible = false;
	}

	@Test
	public void aKilledEnemyPlaysItsDeathThenPaysAndGoes() throws Exception {
		Actor e = place(17, 6);
		PlayerData data = (PlayerData) hero.state;
		int money = data.money;
		blow(e, 8, 10, 1);
		assertTrue(e.dead);
		assertEquals("death code of group 26", 4, e.action.code);
		assertTrue("still there while it dies", e.visible);
		waitFor("gone", () -> !e.visible);
		assertEquals("pays its table width", money + 5, data.money);
	}

	@Test
	public void aShieldStopsAllButALaunchingBlow() throws Exception {
		Actor e = place(7, 7);
		betweenFrames(() -> app.actionDispatcher.changeState(e.behaviorId, e.action, 1));
		blow(e, 0, 10, 20);
		assertEquals("blocked: no hp lost", e.maxHealth, e.health);
		assertEquals("recoil", 9, e.action.code);
		blow(e, 0, 12, 20);
		assertEquals(e.maxHealth - 20, e.health);
		assertEquals("knocked down", 10, e.action.code);
		e.visible = false;
	}

	@Test
	public void aShotFliesByItsStepAndEndsWhereItHits() throws Exception {
		betweenFrames(() -> app.entityManager.setEntityPosition(hero, 5, 11));
		int hp = hero.health;
		Actor shot = place(61, -3);
		betweenFrames(() -> {
			shot.hostile = true;
			shot.facingRight = true;
			EntityManager.setEntitySpeed(shot, 8);
		});
		waitFor("hit", () -> !shot.visible);
		assertTrue("it hit the hero", hero.health < hp);
	}

	/** A bomb thrown from (100, 200) starts at (143, 142); aimed at column 20, row 15 (y 240) below it, it rises half the drop of 98. */
	@Test
	public void aBombAboveItsTargetRowRisesHalfTheDrop() throws Exception {
		Actor[] bomb = new Actor[1];
		betweenFrames(() -> {
			app.actorStateMachine2.spawnStunned(100, 200, 20, 15, false, true, (short) 12);
			bomb[0] = find(62);
		});
		assertEquals(142, bomb[0].position.y);
		assertEquals("|320 - 143| / 11", 16, bomb[0].motion.step);
		assertEquals("half of 240 - 142", -49, bomb[0].motion.speedY);
		bomb[0].visible = false;
	}

	@Test
	public void aTurretWithoutDeathCodeGoesAtOnce() throws Exception {
		Actor e = place(20, 7);
		PlayerData data = (PlayerData) hero.state;
		int money = data.money;
		blow(e, 0, 10, e.maxHealth);
		assertFalse(e.visible);
		assertEquals(money + 5, data.money);
	}
}
