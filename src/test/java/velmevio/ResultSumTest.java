/*
 * Sets up a finished stage's result panel by hand, sends FIRE through handleKeyEvent on screen 3,
 * then checks what confirming it writes: the hero's HP, the stage's stored score and the
 * pending-clear flag.
 */
package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Confirming the result panel (screen 3, mode 2): the stage score sum, the HP/MP bonus and the pending clear. */
public class ResultSumTest extends Harness {

    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    /**
     * Fills the state the confirm reads: a new PlayerData, HP out of 200, MP 50 of 100, score 150,
     * max combo 20, a 95 s stage time, and timer 7 so every row is counted; returns that
     * PlayerData.
     */
    static PlayerData confirmResult(int stage, boolean cleared, int health) {
        Flags b = app.gameCanvas.battleState;
        OptionData o = app.screenRenderer.options;
        if (app.playerActions.player == null) {
            app.playerActions.player = new Actor();
        }
        PlayerData p = new PlayerData();
        app.playerActions.player.state = p;
        app.playerActions.player.maxHealth = 200;
        app.playerActions.player.health = (short) health;
        p.maxMana = 100;
        p.mana = 50;
        o.stage = (short) stage;
        o.cleared[stage] = cleared;
        o.score = 150;
        app.pendingClear = false;
        app.cleared[3] = true;
        b.maxCombo = 20;
        b.startTime = 1000;
        b.endTime = 96000;
        b.mode = 2;
        b.timer = 7;
        app.gameCanvas.handleKeyEvent(3, new IntValue(FIRE));
        return p;
    }

    @Test
    public void replayOfAClearedStageClampsHpAndLeavesNoPendingClear() {
        confirmResult(5, true, 190);
        assertEquals(200, app.playerActions.player.health);
        assertEquals("stage 5 scores 6000", 7170, app.screenRenderer.options.scores[5]);
        assertFalse(app.pendingClear);
    }
}
