package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** A blow's damage follows the weapon (# takes the ghost hand: 8) and its proficiency level (level 2: 24); hits count as a combo that ends 2 s after the last. */
public class CombatRulesTest extends Harness {

	@Test
	public void damageByWeaponAndLevelAndCombo() throws Exception {
		toPlay();
		Actor hero = app.playerActions.player;
		PlayerData data = (PlayerData) hero.state;
		Actor crate = find(38);
		hold(54, 1500);
		press(35);
		assertEquals("# takes weapon 2", 2, data.heroIndex);
		assertSame(app.playerActions.heroSprites[2].groups, app.entityManager.entityList.sprites[0].groups);
		press(53);
		waitFor("blow", () -> crate.health < 30);
		assertEquals(22, crate.health);
		waitFor("blow over", () -> hero.inventory.code == 1);
		data.weapons[2].level = 2;
		press(53);
		waitFor("crate gone", () -> find(38) == null);
		assertEquals(-2, crate.health);
		Flags flags = app.gameCanvas.battleState;
		assertEquals(2, flags.comboCount);
		waitFor("combo over", () -> !flags.comboActive);
		assertEquals(2, flags.maxCombo);
		assertEquals(0, flags.comboCount);
		assertFalse(crate.visible);
	}
}
