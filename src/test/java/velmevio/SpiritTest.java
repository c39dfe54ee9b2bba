package velmevio;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 19: on the in-game menu's spirit page a try spends a spirit stone and raises the picked spirit's level (certain at level 0);
 * the trained money spirit (2) then adds its 10 percent to the tutorial coin box's 50. With no stone a try does nothing.
 */
public class SpiritTest extends Harness {

	static OptionData options;

	@BeforeClass
	public static void play() throws Exception {
		toPlay();
		options = app.screenRenderer.options;
	}

	/** The left soft key opens the menu on the skill page; left wraps to the spirit page; down twice picks spirit 2; fire tries. */
	static void tryOnSpirit2() throws Exception {
		press(SOFT_LEFT);
		waitFor("in-game menu", () -> app.skillCooldown.slot == 5);
		press(LEFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(SOFT_RIGHT);
		waitFor("back to play", () -> app.skillCooldown.slot == 3);
	}

	@Test
	public void aTrySpendsAStoneAndTheMoneySpiritPays() throws Exception {
		Actor hero = app.playerActions.player;
		PlayerData data = (PlayerData) hero.state;
		int level = options.levels[2];
		options.gems = 1; // stones come from combos of 50 and 80, which the tutorial's few targets cannot give
		tryOnSpirit2();
		assertEquals("stone spent", 0, options.gems);
		assertEquals("level raised", level + 1, options.levels[2]);

		hold(54, 1500);
		for (int i = 0; i < 3; i++) {
			press(53);
			waitFor("blow over", () -> hero.action.code == 1);
		}
		waitFor("crate gone", () -> find(38) == null);
		int money = data.money;
		hold(54, 1200);
		press(53);
		waitFor("coin box gone", () -> find(40) == null);
		assertEquals("50 and the spirit's 10 percent", money + 55, data.money);
	}

	@Test
	public void withoutAStoneATryDoesNothing() throws Exception {
		options.gems = 0;
		int level = options.levels[2];
		tryOnSpirit2();
		assertEquals(0, options.gems);
		assertEquals(level, options.levels[2]);
	}
}
