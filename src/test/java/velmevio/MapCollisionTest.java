package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hero against the tutorial map's tiles: lands on a platform (type 1) from the air, falls off its end, stops at a low wall (type 2), jumps over it. */
public class MapCollisionTest extends Harness {

	@Test
	public void platformLedgeAndWall() throws Exception {
		toPlay();
		Actor hero = app.playerActions.player;
		app.entityManager.setEntityPosition(hero, 16, 1); // in the air above the platform (row 7, columns 14-19)
		waitFor("landed on the platform", () -> hero.action.code == 1 && hero.position.y == 7 * 16);
		hold(54, 1500);
		waitFor("down", () -> hero.action.code == 1);
		assertEquals("fell off its end to the floor", 11 * 16, hero.position.y);
		assertTrue(hero.tile.x > 19 && hero.tile.x < 24);
		app.entityManager.setEntityPosition(hero, 21, 11);
		hold(54, 800);
		assertEquals("stopped in front of the wall in column 24", 23, hero.tile.x);
		press(51);
		waitFor("jumped", () -> hero.action.code == 5);
		waitFor("landed again", () -> hero.action.code == 1);
		assertTrue("over the wall", hero.tile.x > 24);
		assertEquals(11 * 16, hero.position.y);
	}
}
