/*
 * Moves two entries left from the menu to the credits page (menuPage 4), checks that creditsScroll
 * grows over 300 ms, then right soft returns to menuPage 0.
 */
package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: the credits scroll; right soft returns. */
public class AboutTest extends Harness {

	@Test
	public void creditsScrollAndBack() throws Exception {
		toMenu();
		press(LEFT);
		press(LEFT);
		press(FIRE);
		assertEquals(4, gc("menuPage"));
		int y = gc("creditsScroll");
		Thread.sleep(300);
		assertTrue("scrolls", gc("creditsScroll") > y);
		press(SOFT_RIGHT);
		assertEquals(0, gc("menuPage"));
	}
}
