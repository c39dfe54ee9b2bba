package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 4: settings change the volume (0 stops the title music) and the speed (frame period); both are saved and read back. */
public class SettingsTest extends Harness {

	@Test
	public void volumeSpeedSavedAndReadBack() throws Exception {
		toMenu();
		for (int i = 0; i < 3; i++)
			press(RIGHT);
		press(FIRE);
		assertEquals(3, gc("menuPage"));
		press(RIGHT);
		assertEquals(4, app.screenRenderer.progress.volume);
		press(DOWN);
		press(LEFT);
		assertEquals(1, app.screenRenderer.progress.speed);
		assertEquals("speed 1 = 80 ms frames", 80, app.skillCooldown.framePeriod);
		press(UP);
		for (int i = 0; i < 4; i++)
			press(LEFT);
		assertEquals(0, app.screenRenderer.progress.volume);
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("bgmPlayer");
		f.setAccessible(true);
		assertNull("volume 0 stops the title music", f.get(app.gameCanvas));
		press(RIGHT);
		press(RIGHT);
		// what screen 0 reads at the next start
		app.screenRenderer.progress = new ProgressData();
		app.screenRenderer.loadProgress();
		assertEquals(2, app.screenRenderer.progress.volume);
		assertEquals(1, app.screenRenderer.progress.speed);
		press(SOFT_RIGHT);
		assertEquals(0, gc("menuPage"));
	}
}
