/*
 * Opens help from the main menu's second entry and checks, via GameCanvas fields read by
 * reflection, one-page turns, wrapping over 13 pages, held-key repeat and the right soft key's
 * return.
 */
package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: help pages turn with left/right (13, wrapping), a held key repeats after 300 ms, right soft returns. */
public class HelpTest extends Harness {

	@Test
	public void pagesRepeatAndBack() throws Exception {
		toMenu();
		press(RIGHT);
		press(FIRE);
		assertEquals(1, gc("menuPage"));
		waitFor("panel drawn", () -> (app.readPixels(120, 200, 1, 1)[0] & 0xFFFFFF) == 0xFFD88B);
		press(RIGHT);
		assertEquals("a short press turns one page", 1, gc("selectedItem"));
		press(LEFT);
		press(LEFT);
		assertEquals("wraps to the last of 13", 12, gc("selectedItem"));
		// From page 12 the press wraps to 0 and repeats follow, so 900 ms of holding ends between
		// pages 3 and 11.
		app.keyPressed(RIGHT);
		Thread.sleep(900);
		app.keyReleased(RIGHT);
		Thread.sleep(120);
		int page = gc("selectedItem");
		assertTrue("held key repeats: page " + page, page >= 3 && page < 12);
		int stay = gc("selectedItem");
		Thread.sleep(300);
		assertEquals("repeat stops on release", stay, gc("selectedItem"));
		press(SOFT_RIGHT);
		assertEquals(0, gc("menuPage"));
	}
}
