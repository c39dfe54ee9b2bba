package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: sound prompt (screen 7), logo, screen 0, title (screen 1) with its blinking prompt. */
public class StartTest extends Harness {

	@Test
	public void soundOnLogoTitleBlinks() throws Exception {
		start();
		press(SOFT_LEFT);
		assertEquals("sound on sets volume 3", 3, app.screenRenderer.progress.volume);
		waitFor("logo animation", () -> { try { return gc("introTimer") > 20; } catch (Exception e) { return false; } });
		waitFor("title", () -> app.skillCooldown.slot == 1);
		assertNotNull("screen 0 wrote the default progress", app.byteReader.readRecord(0));
		// the prompt (image 290, 100x14, bottom-centred at 120,307) blinks: 5 of 8 ticks of 100 ms
		boolean on = false, off = false;
		for (long end = System.currentTimeMillis() + 3000; !(on && off) && System.currentTimeMillis() < end; Thread.sleep(20)) {
			int rgb = app.readPixels(120, 300, 1, 1)[0] & 0xFFFFFF;
			on |= rgb == 0xF0F0F0;
			off |= rgb == 0x284870;
		}
		assertTrue("prompt shown", on);
		assertTrue("prompt hidden", off);
	}
}
