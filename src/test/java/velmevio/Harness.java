package velmevio;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Starts the real MIDlet headless in MicroEmulator (one per test class: surefire forks each) and drives it by key codes. */
abstract class Harness {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static App app;

	/** Starts cMidlet and waits until the sound prompt (screen 7) runs. */
	static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "velmevio.cMidlet" });
		app = App.instance;
		waitFor("screen 7", () -> app.skillCooldown.slot == 7);
		Thread.sleep(300); // setSlot(7) drops keys pressed while screen 7 loads
	}

	/** Presses and releases a key, letting the loop see both. */
	static void press(int key) throws InterruptedException {
		app.keyPressed(key);
		Thread.sleep(120);
		app.keyReleased(key);
		Thread.sleep(120);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** An int/short/byte field of GameCanvas (menuPage, menuChoice, menuLevel, selectedItem, exitStep ...). */
	static int gc(String field) throws Exception {
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(field);
		f.setAccessible(true);
		return ((Number) f.get(app.gameCanvas)).intValue();
	}

	/** From the start to the main menu (screen 2) once its letterbox is open and it takes keys. */
	static void toMenu() throws Exception {
		toTitle();
		titleToMenu();
	}

	/** Fire on the title once it takes keys, then wait until the menu's letterbox is open and it takes keys. */
	static void titleToMenu() throws Exception {
		java.lang.reflect.Field title = GameCanvas.class.getDeclaredField("titleState");
		title.setAccessible(true);
		Record prompt = (Record) title.get(app.gameCanvas);
		waitFor("title takes keys", () -> prompt.group == 1);
		press(FIRE);
		waitFor("menu", () -> app.skillCooldown.slot == 2);
		waitFor("menu takes keys", () -> {
			try {
				return gc("menuPage") == 0;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** From the start through menu entry 0, New, "yes" to the tutorial stage 38, past its opening lines (script waiting at opcode 28). */
	static void toPlay() throws Exception {
		toMenu();
		press(FIRE);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		waitFor("stage play", () -> app.skillCooldown.slot == 3 && app.loadingScreen == null && app.playerActions.player != null
				&& app.playerActions.player.action.code == 1);
		for (int i = 0; i < 20 && app.scriptOpcode != 0 && app.scriptOpcode != 28; i++)
			press(FIRE);
	}

	/** Holds a key for ms (the hero walks while 4 or 6 is held). */
	static void hold(int key, long ms) throws InterruptedException {
		app.keyPressed(key);
		Thread.sleep(ms);
		app.keyReleased(key);
		Thread.sleep(150);
	}

	/** The first live entity of a type, or null. */
	static Actor find(int type) {
		ListNode list = app.entityManager.entityList.list;
		for (int i = 0; list != null && i < list.count; i++) {
			Actor a = (Actor) list.getValueAt(i);
			if (a.spriteId == type)
				return a;
		}
		return null;
	}

	/** Runs setup between two frames: the loop is held (SkillCooldown.enabled) while it runs. */
	static void betweenFrames(Runnable setup) throws InterruptedException {
		app.skillCooldown.enabled = false;
		Thread.sleep(200);
		setup.run();
		app.skillCooldown.enabled = true;
	}

	/** Puts data on the class path at path (beside the test classes), where the loaders find it. */
	static void resource(String path, byte[] data) throws Exception {
		java.io.File file = new java.io.File(Harness.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath() + path);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), data);
	}

	/** From the start to the title: sound on, logo, screen 0, screen 1. */
	static void toTitle() throws Exception {
		start();
		press(SOFT_LEFT);
		waitFor("title", () -> app.skillCooldown.slot == 1);
		Thread.sleep(300); // the title takes fire only after its first update
	}
}
