package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 14: Continue after a restart of the program. A new game saves stage 38, so Continue resumes the tutorial; the tutorial's
 * end saves stage 0 with the player and the story switches, so Continue then opens the world map and the stage brings them back.
 * Stage 0 cleared and the program ended on the world map: Continue still shows it cleared.
 * Continue after a later new game brings back that new game, not the older save's hero.
 */
public class ContinueTest extends Flow {

    static void restartToMenu() throws Exception {
        restart();
        app.screenRenderer.progress.speed = 4;
        titleToMenu();
    }

    @Test
    public void tutorialThenWorldMapWithPlayerAndSwitches() throws Exception {
        toMenu();
        app.screenRenderer.progress.speed = 4;
        newGame(true, false);
        waitFor("tutorial", () -> app.skillCooldown.slot == 3 && app.scriptOpcode != 0);

        restartToMenu();
        continueGame();
        waitFor("the tutorial again", () -> app.skillCooldown.slot == 3 && options().stage == 38 && app.scriptOpcode != 0);

        PlayerData p = (PlayerData) app.playerActions.player.state;
        p.weapons[1].level = 2;
        p.weapons[2].exp = 55;
        app.board.flags.switches[3] = true;
        app.board.flags.counter = 42;
        waitFor("the tutorial's end saved stage 0", () -> {
            try {
                if (app.scriptOpcode == 20 && app.fadingIn) press(FIRE);
                if (app.scriptOpcode == 28) defeatEnemies();
            } catch (InterruptedException e) {
            }
            return options().stage == 0;
        });

        restartToMenu();
        continueGame();
        waitFor("world map", () -> app.skillCooldown.slot == 4);
        assertEquals(0, options().stage);
        assertTrue(options().revealed[1]);
        press(FIRE);
        waitFor("stage 0", () -> app.skillCooldown.slot == 3 && app.scriptOpcode != 0);
        PlayerData q = (PlayerData) app.playerActions.player.state;
        assertEquals(2, q.weapons[1].level);
        assertEquals(55, q.weapons[2].exp);
        assertEquals("the tutorial's end sets 300 MP", 300, q.maxMana);
        assertTrue(app.board.flags.switches[3]);
        assertEquals(42, app.board.flags.counter);

        playToProficiency();
        press(SOFT_RIGHT);
        press(FIRE);
        waitFor("the world map marks stage 0 cleared", () -> app.skillCooldown.slot == 4 && options().cleared[0]);
        restartToMenu();
        continueGame();
        waitFor("world map", () -> app.skillCooldown.slot == 4);
        assertTrue("still cleared", options().cleared[0]);

        restartToMenu();
        newGame(true, true);
        waitFor("a new tutorial", () -> app.skillCooldown.slot == 3 && app.scriptOpcode != 0);
        restartToMenu();
        continueGame();
        waitFor("the new tutorial again", () -> app.skillCooldown.slot == 3 && app.scriptOpcode != 0);
        assertEquals("not the older save's hero", 0, ((PlayerData) app.playerActions.player.state).weapons[1].level);
        assertFalse(app.board.flags.switches[3]);
    }
}
