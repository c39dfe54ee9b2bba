package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 16: beating the boss of stage 4 earns achievement 1 (Board.track): its popup shows, and the
 * flag goes into the saved game (record 5) and comes back with it. An achievement is earned once.
 */
public class AchievementTest extends Harness {

	static Actor boss;

	@BeforeClass
	public static void play() throws Exception {
		boss = BossTest.toBossStage();
	}

	@Test
	public void beatingTheBossEarnsAnAchievementThatIsSaved() throws Exception {
		Board board = app.board;
		assertFalse(board.flags.switches[1]);
		Weapon w = new Weapon();
		Battle.setWeaponStats(w, 10, boss.maxHealth, true);
		betweenFrames(() -> app.battle.queueAction(app.playerActions.player, boss, 0, w)); // to half: second phase
		waitFor("phase change over", () -> boss.inventory.code != 3);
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

	@Test
	public void anAchievementIsEarnedAndShownOnce() throws Exception {
		Board board = app.board;
		betweenFrames(() -> board.track(20, 0));
		assertTrue(board.flags.switches[20]);
		int earned = board.flags.counter;
		betweenFrames(() -> {
			board.active = false; // as GameCanvas closes it after 31 frames of play
			board.track(20, 0);
		});
		assertFalse("no second popup", board.active);
		assertEquals(earned, board.flags.counter);
	}
}
