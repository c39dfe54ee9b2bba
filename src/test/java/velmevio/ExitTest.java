/*
 * Checks the exit screen: menu entry 5 opens slot 6 at exitStep 0, left soft returns with the menu
 * unchanged, and right soft twice ends the MIDlet.
 */
package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Job 7: menu entry 5 pushes screen 6; left soft pops back to the menu as it was; right soft twice ends the MIDlet. */
public class ExitTest extends Harness {

	/**
	 * Counts the loop as stopped when no live thread's stack has a frame in velmevio.App.run;
	 * waitFor polls this until it holds.
	 */
	static boolean loopStopped() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().equals("velmevio.App") && e.getMethodName().equals("run"))
					return false;
		return true;
	}

	@Test
	public void confirmBackAndExit() throws Exception {
		toMenu();
		press(LEFT);
		press(FIRE);
		assertEquals(6, app.skillCooldown.slot);
		assertEquals(0, gc("exitStep"));
		press(SOFT_LEFT);
		assertEquals("popped back to the menu", 2, app.skillCooldown.slot);
		assertEquals("menu kept its entry (not reloaded)", 5, gc("menuChoice"));
		assertEquals(0, gc("menuPage"));
		// Fire reopens the exit screen from the kept entry 5; the first right soft only moves
		// exitStep to 1.
		press(FIRE);
		press(SOFT_RIGHT);
		assertEquals("confirm step", 1, gc("exitStep"));
		cMidlet midlet = cMidlet.getInstance();
		press(SOFT_RIGHT);
		waitFor("loop stopped", ExitTest::loopStopped);
		assertNotSame("MIDlet destroyed (launcher shown)", midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
