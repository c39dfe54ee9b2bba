package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Manager;

import org.junit.Test;
import org.microemu.midp.media.audio.PCTone;

/** Hits play their sound as a tone at the settings' volume (sound on: 3, level 60); muted (-10) they play none. */
public class SoundTest extends Harness {

	static int tones, level;

	@Test
	public void hitsPlayTonesUnlessMuted() throws Exception {
		// Manager.playTone hands every tone to its final pcTone: a counting one takes its place.
		Class.forName(Manager.class.getName(), true, Manager.class.getClassLoader());
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
		Field tone = Manager.class.getDeclaredField("pcTone");
		unsafe.putObject(unsafe.staticFieldBase(tone), unsafe.staticFieldOffset(tone), new PCTone() {
			public void play(double note, double duration, double volume) {
				tones++;
				level = (int) volume;
			}
		});
		toPlay();
		Actor hero = app.playerActions.player;
		Actor crate = find(38);
		hold(54, 1500);
		press(53);
		waitFor("a hit", () -> crate.health < 30);
		assertTrue("the hit plays a tone", tones > 0);
		assertEquals(60, level);
		waitFor("blow over", () -> hero.action.code == 1);
		press(-10);
		int before = tones;
		press(53);
		waitFor("another hit", () -> crate.health < 20);
		Thread.sleep(300);
		assertEquals("muted: no tone", before, tones);
	}
}
