package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13 (and the hidden temple of job 12): Continue opens the world map; a key taken in play (reward 6 sets pendingStage 4) opens
 * hidden temple 4 on arrival; directions follow the links; the right soft key asks first (no stays); fire enters the stage.
 */
public class WorldMapTest extends Flow {

    @Test
    public void keyUnlocksTempleMovesAskAndEnter() throws Exception {
        toTitle();
        app.screenRenderer.progress.speed = 4;
        OptionData o = options();
        for (int i = 0; i <= 6; i++) {
            o.revealed[i] = true;
        }
        o.cleared[0] = o.cleared[1] = o.cleared[2] = o.cleared[3] = true;
        o.stage = 3;
        app.screenRenderer.saveOptions();
        saveFreshHero();
        titleToMenu();
        options().pendingStage = 4;
        continueGame();
        waitFor("world map", () -> app.skillCooldown.slot == 4);
        waitFor("the key opens hidden temple 4 and the cursor goes there",
                () -> options().stage == 4 && options().unlocked[1] && options().pendingStage == 0);

        press(DOWN);
        assertEquals(3, options().stage);
        press(RIGHT);
        assertEquals(5, options().stage);
        press(RIGHT);
        assertEquals("stage 6: neither 5 nor 6 cleared", 5, options().stage);

        press(SOFT_RIGHT);
        press(RIGHT);
        press(FIRE);
        Thread.sleep(300);
        assertEquals("no: still on the map", 4, app.skillCooldown.slot);
        press(LEFT);
        assertEquals("keys move again", 3, options().stage);

        press(FIRE);
        waitFor("stage 3 entered", () -> app.skillCooldown.slot == 3);
        assertEquals(3, options().stage);
        waitFor("its script runs", () -> app.scriptOpcode == 20);
    }
}
