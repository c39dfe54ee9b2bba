package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 16: the boss of stage 4 (UnitBehavior2's beam boss, type 31, placed by the stage's map) fights
 * in its first phase (attack patterns 0 and 1) and turns to the second (patterns 2 and 3, ending in
 * beams) when its hp falls below half. Beaten, it earns achievement 1 (Board.track): its popup shows,
 * and the flag goes into the saved game (record 5) and comes back with it.
 */
public class BossTest extends Harness {

	/**
	 * From the tutorial to the world map with stage 4 (a hidden temple) open, and fire into it. The
	 * game is saved first, as the tutorial's end does, since entering a stage loads the save.
	 */
	static Actor toBossStage() throws Exception {
		toPlay();
		assertFalse("a new game's start earns no play-time achievement (39)", app.board.flags.switches[39]);
		OptionData o = app.screenRenderer.options;
		betweenFrames(() -> {
			app.screenRenderer.saveGame();
			o.cleared[3] = true;
			o.revealed[4] = true;
			o.unlocked[1] = true;
			o.stage = 4;
			app.skillCooldown.setSlot(4);
		});
		Thread.sleep(1000); // the world map takes keys once its fade-in is over
		press(FIRE);
		waitFor("boss stage", () -> app.skillCooldown.slot == 3 && find(31) != null && find(31).state != null);
		return find(31);
	}

	@Test
	public void theBossTurnsToItsSecondPhaseBelowHalfHpAndBeatenEarnsAnAchievement() throws Exception {
		Actor boss = toBossStage();
		Board board = app.board;
		assertFalse(board.flags.switches[1]);
		Bounce data = (Bounce) boss.state;
		assertTrue(data.firstPhase);
		waitFor("first-phase attack", () -> boss.action.code == 1 || boss.action.code == 4);
		Weapon w = new Weapon();
		Battle.setWeaponStats(w, 10, boss.maxHealth / 2 + 1, true);
		betweenFrames(() -> app.battle.queueAction(app.playerActions.player, boss, 0, w));
		assertFalse(data.firstPhase);
		assertEquals("held at half", boss.maxHealth / 2, boss.health);
		assertEquals("phase change", 3, boss.action.code);
		waitFor("a second-phase pattern (beams)", () -> data.pattern == 2 || data.pattern == 3);
		waitFor("phase change over", () -> boss.action.code != 3);
		betweenFrames(() -> app.battle.queueAction(app.playerActions.player, boss, 0, w));
		assertTrue(boss.dead);
		waitFor("the boss is beaten", () -> !boss.visible);
		assertTrue(board.flags.switches[1]);
		assertTrue("popup", board.active);
		betweenFrames(() -> app.screenRenderer.saveGame());
		assertEquals("record 5 holds it", 1, app.byteReader.readRecord(5)[1]);
		betweenFrames(() -> {
			board.reset();
			app.screenRenderer.loadGame();
		});
		assertTrue("loaded back", board.flags.switches[1]);
	}
}
