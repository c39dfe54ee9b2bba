package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: fire on the title opens the letterboxed menu; left/right cycle six entries; -10 toggles mute. */
public class MenuTest extends Harness {

	@Test
	public void letterboxCycleMute() throws Exception {
		toMenu();
		assertEquals(0, gc("menuPage"));
		assertEquals("top bar 70 px black", 0, app.readPixels(120, 60, 1, 1)[0] & 0xFFFFFF);
		assertEquals("backdrop 224 in the middle", 0x284870, app.readPixels(120, 160, 1, 1)[0] & 0xFFFFFF);
		press(RIGHT);
		assertEquals(1, gc("menuChoice"));
		press(LEFT);
		press(LEFT);
		assertEquals("wraps to exit", 5, gc("menuChoice"));
		press(54); // digit 6 = right
		assertEquals(0, gc("menuChoice"));
		press(-10);
		assertTrue(app.muted);
		press(-10);
		assertTrue(!app.muted);
	}
}
