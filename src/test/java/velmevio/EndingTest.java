/*
 * Saves options with stage 37 selected and revealed, plus a fresh hero. It then continues from the
 * title into stage 37 and plays through the result and proficiency panels. It waits for sceneStage
 * to reach 4, 6 and 7 in turn before fire returns to the menu (slot 2).
 */
package velmevio;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 17: clearing stage 37 leads from the proficiency panel to the ending (mode 4): block 0's texts, the logo, the rising credits, then the menu. */
public class EndingTest extends Flow {

    @Test
    public void stage37ClearPlaysEndingThenMenu() throws Exception {
        toTitle();
        app.screenRenderer.progress.speed = 4;
        options().stage = 37;
        options().revealed[37] = true;
        // Written to storage before titleToMenu, so that Continue starts from stage 37 with the
        // saved hero.
        app.screenRenderer.saveOptions();
        saveFreshHero();
        titleToMenu();
        continueGame();
        waitFor("world map", () -> app.skillCooldown.slot == 4);
        press(FIRE);
        waitFor("stage 37", () -> app.skillCooldown.slot == 3 && app.scriptOpcode != 0);
        playToResult();
        waitFor("all rows counted", () -> battle().timer >= 7);
        press(FIRE);
        waitFor("proficiency panel", () -> battle().mode == 3);
        press(SOFT_RIGHT);
        press(FIRE);

        waitFor("ending", () -> battle().mode == 4);
        // Reflection with setAccessible reads GameCanvas.textLines; index 3 is the fourth caption,
        // checked against THE END.
        Field f = GameCanvas.class.getDeclaredField("textLines");
        f.setAccessible(true);
        assertEquals("block 0's fourth caption", "THE END", ((String[]) f.get(app.gameCanvas))[3]);
        waitFor("the three texts", () -> app.sceneStage == 4);
        waitFor("logo faded", () -> app.sceneStage == 6);
        waitFor("credits rolled", () -> app.sceneStage == 7);
        press(FIRE);
        waitFor("menu", () -> app.skillCooldown.slot == 2);
    }
}
