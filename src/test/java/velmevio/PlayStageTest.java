package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: in the tutorial the hero walks to the crate, its blows lower the crate's HP and destroy it (a combo that ends 2 s after the last hit), and the coin box's end pays money. */
public class PlayStageTest extends Harness {

	@Test
	public void hitsLowerHpAndAKillPays() throws Exception {
		toPlay();
		Actor hero = app.playerActions.player;
		PlayerData data = (PlayerData) hero.state;
		Actor crate = find(38);
		int x0 = hero.velocity.x;
		hold(54, 1500);
		assertTrue("walked right", hero.velocity.x > x0);
		assertTrue("stopped by the crate", hero.velocity.x < crate.velocity.x);
		press(53);
		waitFor("first blow", () -> crate.health < 30);
		assertEquals("blade level 0 deals 10", 20, crate.health);
		waitFor("blow over", () -> hero.inventory.code == 1);
		assertEquals("one hit, one combo", 1, app.gameCanvas.battleState.comboCount);
		press(53);
		waitFor("blow over", () -> hero.inventory.code == 1);
		press(53);
		waitFor("crate gone", () -> find(38) == null);
		Flags flags = app.gameCanvas.battleState;
		waitFor("combo over", () -> !flags.comboActive);
		assertEquals(3, flags.maxCombo);
		assertEquals(0, flags.comboCount);
		int money = data.money;
		hold(54, 1200);
		press(53);
		waitFor("coin box gone", () -> find(40) == null);
		assertEquals("coin box pays its table width", money + 50, data.money);
	}
}
