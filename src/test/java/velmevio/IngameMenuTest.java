package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: the left soft key in play opens the in-game menu (screen 5), which takes its keys and returns to play where it was. */
public class IngameMenuTest extends Harness {

	static Actor hero;
	static PlayerData data;

	/** New game: the tutorial stage 38, whose loadout gives weapon 0 the skills 0, 2 and 5; then its fight. */
	@BeforeClass
	public static void toStage() throws Exception {
		toMenu();
		press(FIRE);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		waitFor("stage play", () -> app.skillCooldown.slot == 3 && app.playerActions.player != null
				&& app.playerActions.player.action.code == 1);
		hero = app.playerActions.player;
		data = (PlayerData) hero.state;
		// fire through the tutorial's lines until its script waits for the fight (not busy: the menu key works)
		for (long end = System.currentTimeMillis() + 15000; app.scriptBusy && System.currentTimeMillis() < end; Thread.sleep(100))
			press(FIRE);
	}

	static void openMenu() throws Exception {
		press(SOFT_LEFT);
		waitFor("in-game menu", () -> app.skillCooldown.slot == 5);
	}

	@Test
	public void opensOverPlayAndReturnsWhereItWas() throws Exception {
		int x = hero.position.x, y = hero.position.y;
		openMenu();
		Thread.sleep(200);
		assertEquals("menu panel drawn", 0xFFD88B, app.readPixels(120, 270, 1, 1)[0] & 0xFFFFFF);
		press(LEFT); // pages wrap: skills -> pet
		press(RIGHT);
		press(SOFT_RIGHT);
		waitFor("back to play", () -> app.skillCooldown.slot == 3);
		assertSame(hero, app.playerActions.player);
		assertEquals(0, app.gameCanvas.battleState.mode);
		assertEquals(x, hero.position.x);
		assertEquals(y, hero.position.y);
		press(54); // play takes keys again: the hero walks right
		waitFor("hero moves", () -> hero.position.x != x);
	}

	@Test
	public void fireCyclesTheWeaponsLearnedSkillsNotInItsRow() throws Exception {
		openMenu();
		press(FIRE); // 0 -> none: 2 and 5 sit in the row, 1, 3, 4, 6..9 are not learned
		assertEquals(-1, data.skillSlots[0][0]);
		data.skillLevels[3] = 1;
		press(FIRE); // none -> 0, the first learned one
		assertEquals(0, data.skillSlots[0][0]);
		press(FIRE); // 0 -> 3, and its sprite is loaded (stage 38 loads heroskill id + 30)
		assertEquals(3, data.skillSlots[0][0]);
		assertTrue(app.playerActions.skillSprites[3].loaded);
		press(DOWN);
		press(FIRE); // slot 1: 2 -> 5 is held by slot 2, so none
		assertEquals(-1, data.skillSlots[0][1]);
		press(SOFT_LEFT); // either soft key returns
		waitFor("back to play", () -> app.skillCooldown.slot == 3);
	}

	@Test
	public void menuKeyRefusedWhileAScriptRuns() throws Exception {
		app.scriptBusy = true;
		press(SOFT_LEFT);
		Thread.sleep(200);
		app.scriptBusy = false;
		assertEquals(3, app.skillCooldown.slot);
	}
}
