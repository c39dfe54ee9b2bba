package velmevio;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

/** Steps of the stage flow shared by H6's job tests: menu choices, the script's waits, defeating the enemies, a program restart. */
abstract class Flow extends Harness {

    static Flags battle() {
        return app.gameCanvas.battleState;
    }

    static OptionData options() {
        return app.screenRenderer.options;
    }

    /** Menu entry 0, New (with a save the choice first toggles from Continue), then yes (tutorial) or no (story intro). */
    static void newGame(boolean tutorial, boolean hasSave) throws Exception {
        press(FIRE);
        if (hasSave) {
            press(RIGHT);
        }
        press(FIRE);
        if (tutorial) {
            press(LEFT);
        }
        press(FIRE);
    }

    /** Saves a game whose hero is new, with 300 HP and 300 MP, for Continue to load. */
    static void saveFreshHero() {
        app.playerActions.player = new Actor();
        app.playerActions.player.maxHealth = app.playerActions.player.health = 300;
        PlayerData p = new PlayerData();
        p.maxMana = p.mana = 300;
        app.playerActions.player.state = p;
        app.screenRenderer.saveGame();
    }

    /** Menu entry 0, Continue. */
    static void continueGame() throws Exception {
        press(FIRE);
        press(FIRE);
    }

    static void waitOpcode(int op) throws InterruptedException {
        waitFor("script opcode " + op, () -> app.scriptOpcode == op);
    }

    /** Confirms the current script line: a first press shows it whole, a second goes on. */
    static void confirmLine() throws InterruptedException {
        String line = app.scriptText;
        waitFor("line shown whole", () -> app.fadingIn);
        press(FIRE);
        waitFor("next instruction", () -> app.scriptOpcode != 20 || app.scriptText != line);
    }

    /** Every active enemy (kinds 1, 2, 4, 5: what countActiveEntities counts) leaves the stage as defeated. */
    static void defeatEnemies() {
        ListNode list = app.entityManager.entityList.list;
        for (int i = 0; list != null && i < list.count; i++) {
            Actor e = (Actor) list.getValueAt(i);
            int kind = app.entityManager.getKind(e);
            if (kind == 1 || kind == 2 || kind == 4 || kind == 5) {
                e.visible = false;
            }
        }
    }

    /** Plays the stage script to its end: lines confirmed, enemies defeated at each wait for them, until the result panel (mode 2). */
    static void playToResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (battle().mode != 2 && System.currentTimeMillis() < end) {
            if (app.scriptOpcode == 20 && app.fadingIn) {
                press(FIRE);
            } else if (app.scriptOpcode == 28) {
                defeatEnemies();
            }
            Thread.sleep(40);
        }
        waitFor("result panel", () -> battle().mode == 2);
    }

    /** Plays the stage to its result panel and confirms it once every row is counted: the proficiency panel (mode 3) opens. */
    static void playToProficiency() throws InterruptedException {
        playToResult();
        waitFor("all rows counted", () -> battle().timer >= 7);
        press(FIRE);
        waitFor("proficiency panel", () -> battle().mode == 3);
    }

    /** Ends the running program's loop and starts a fresh App (all state new, the record stores kept), up to the title. */
    static void restart() throws Exception {
        Field active = App.class.getDeclaredField("active");
        active.setAccessible(true);
        active.set(app, false);
        Thread.sleep(300);
        App fresh = new App();
        Display.getDisplay(cMidlet.getInstance()).setCurrent(fresh);
        new Thread(fresh).start();
        app = fresh;
        waitFor("screen 7", () -> app.skillCooldown.slot == 7);
        Thread.sleep(300);
        press(SOFT_LEFT);
        waitFor("title", () -> app.skillCooldown.slot == 1);
        Thread.sleep(300);
    }
}
