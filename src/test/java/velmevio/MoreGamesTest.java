package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Job 6: the more-games page; right soft returns; left soft makes the platform request and ends the MIDlet. */
public class MoreGamesTest extends Harness {

	@Test
	public void pageBackAndRequestEnds() throws Exception {
		toMenu();
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		assertEquals(2, gc("menuPage"));
		press(SOFT_RIGHT);
		assertEquals(0, gc("menuPage"));
		press(FIRE);
		assertEquals(2, gc("menuPage"));
		cMidlet midlet = cMidlet.getInstance();
		press(SOFT_LEFT);
		waitFor("loop stopped", ExitTest::loopStopped);
		assertNotSame("MIDlet destroyed (launcher shown)", midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
