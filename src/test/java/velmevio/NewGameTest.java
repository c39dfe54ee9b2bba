package velmevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: menu entry 0, New, confirm "yes" starts the tutorial stage 38 on screen 3 with the hero on its map. */
public class NewGameTest extends Harness {

	@Test
	public void newGameReachesTutorial() throws Exception {
		toMenu();
		press(FIRE); // Start
		press(FIRE); // New
		press(LEFT); // yes
		press(FIRE);
		waitFor("stage play", () -> app.skillCooldown.slot == 3 && app.loadingScreen == null && app.playerActions.player != null
				&& app.playerActions.player.action.code == 1);
		Actor hero = app.playerActions.player;
		assertEquals(38, app.screenRenderer.options.stage);
		assertEquals(0, app.gameCanvas.battleState.mode);
		assertEquals("hero on the map's entry tile", 3, hero.tile.x);
		assertEquals(11, hero.tile.y);
		assertEquals("tutorial loadout", 2000, hero.maxHealth);
		Thread.sleep(300);
		assertEquals("hero still standing", 1, hero.action.code);
	}
}
