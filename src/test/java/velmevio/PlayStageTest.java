package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: in the tutorial the hero walks to the crate, its blows lower the crate's HP and destroy it (a combo that ends 2 s after the last hit), and the coin box's end pays money; # changes the weapon. */
public class PlayStageTest extends Harness {

	@Test
	public void hitsLowerHpAndAKillPays() throws Exception {
		toPlay();
		Actor hero = app.playerActions.player;
		PlayerData data = (PlayerData) hero.state;
		Actor crate = find(38);
		int x0 = hero.position.x;
		hold(54, 1500);
		assertTrue("walked right", hero.position.x > x0);
		assertTrue("stopped by the crate", hero.position.x < crate.position.x);
		press(53);
		waitFor("first blow", () -> crate.health < 30);
		assertEquals("blade level 0 deals 10", 20, crate.health);
		waitFor("blow over", () -> hero.action.code == 1);
		assertEquals("one hit, one combo", 1, app.gameCanvas.battleState.comboCount);
		press(53);
		waitFor("blow over", () -> hero.action.code == 1);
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
		waitFor("blow over", () -> hero.action.code == 1);
		press(35);
		assertEquals("# takes weapon 2", 2, data.heroIndex);
	}

	/** Job 9: a jump with 3 from x 316 lands on the column-24 wall (x 384 to 399, top y 160); 6 then walks him off it. */
	@Test
	public void walksOffAWallTop() throws Exception {
		toPlay();
		Actor hero = app.playerActions.player;
		press(51);
		waitFor("jumped the crate", () -> hero.action.code == 1 && hero.position.x > 136);
		app.keyPressed(54);
		waitFor("stopped by the wall", () -> hero.position.x == 380);
		app.keyReleased(54);
		Thread.sleep(150);
		app.keyPressed(52);
		waitFor("back at 316", () -> hero.position.x <= 316);
		app.keyReleased(52);
		Thread.sleep(150);
		press(51);
		waitFor("on the wall", () -> hero.action.code == 1 && hero.position.y == 160);
		int x = hero.position.x;
		hold(54, 1000);
		assertTrue("walked on along the wall top", hero.position.x > x);
		waitFor("off the wall, down on the floor", () -> hero.position.y == 176);
	}
}
