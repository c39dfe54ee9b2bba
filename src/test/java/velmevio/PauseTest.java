/*
 * Pauses the MIDlet on the title and checks that the frame clock (SkillCooldown.startTime) stops
 * and the title prompt's group resets to 0, and that startApp restarts both; then that a key
 * pressed between hideNotify and showNotify is not acted on while a later one is.
 */
package velmevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: pauseApp/hideNotify stop the loop (SkillCooldown.pause); startApp/showNotify resume it where it was. */
public class PauseTest extends Harness {

	/**
	 * Reads the private titleState record's group, which is 1 once the title takes keys.
	 */
	static int titleState() throws Exception {
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("titleState");
		f.setAccessible(true);
		return ((Record) f.get(app.gameCanvas)).group;
	}

	@Test
	public void pauseResume() throws Exception {
		toTitle();
		Thread.sleep(200);
		cMidlet midlet = cMidlet.getInstance();
		midlet.pauseApp();
		Thread.sleep(150);
		long t = app.skillCooldown.startTime;
		Thread.sleep(300);
		assertEquals("no frames while paused", t, app.skillCooldown.startTime);
		assertEquals("title prompt reset", 0, titleState());
		midlet.startApp();
		waitFor("frames again", () -> app.skillCooldown.startTime != t);
		waitFor("prompt restarted", () -> { try { return titleState() == 1; } catch (Exception e) { return false; } });
		assertEquals(1, app.skillCooldown.slot);
		app.hideNotify();
		press(FIRE); // a key while hidden is not acted on
		assertEquals(1, app.skillCooldown.slot);
		app.showNotify();
		Thread.sleep(300);
		// The FIRE sent while hidden must not take effect after showNotify either.
		assertEquals("still on the title", 1, app.skillCooldown.slot);
		press(FIRE);
		waitFor("menu after resume", () -> app.skillCooldown.slot == 2);
	}
}
