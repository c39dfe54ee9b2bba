package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: the tutorial's script runs on into stage 0; a combo by keys, and with every enemy defeated the result panel (mode 2) counts
 * the stage's best combo and fire restores that percent of HP and MP; the proficiency
 * panel (mode 3) spends points on a weapon, and the world map marks stage 0 cleared and moves on to stage 1; leaving it saves that.
 * The proficiency highlight follows the keys; stage 1, entered after Continue, scores its own (1 + 1) * 1000.
 */
public class ClearStageTest extends Flow {

    @Test
    public void resultProficiencyMapAndSave() throws Exception {
        toMenu();
        app.screenRenderer.progress.speed = 4;
        newGame(true, false);
        waitFor("tutorial", () -> app.skillCooldown.slot == 3 && options().stage == 38);
        waitFor("stage 0 reached from the tutorial's script", () -> {
            try {
                if (app.scriptOpcode == 20 && app.fadingIn) press(FIRE);
                if (app.scriptOpcode == 28) defeatEnemies();
            } catch (InterruptedException e) {
            }
            return options().stage == 0;
        });
        Actor hero = app.playerActions.player;
        PlayerData p = (PlayerData) hero.state;
        // Blade blows on the soldier the script puts beside the hero, then skills spend MP: the stage's best combo.
        while (app.scriptOpcode == 20) {
            confirmLine();
        }
        press(54);
        int best = 0;
        for (int k = 0; k < 12 && (best < 2 || battle().comboActive); k++) {
            press(53);
            waitFor("blow over", () -> hero.action.code == 1);
            best = Math.max(best, battle().comboCount);
        }
        for (int k = 0; k < 40 && p.mana > 270; k++) {
            press(55);
            best = Math.max(best, battle().comboCount);
        }
        waitFor("combo over", () -> !battle().comboActive);
        playToResult();

        waitFor("all rows counted", () -> battle().timer >= 7);
        int hp = hero.health, mp = p.mana;
        assertTrue("MP to restore", mp + p.maxMana * best / 100 < p.maxMana);
        press(FIRE);
        waitFor("proficiency panel", () -> battle().mode == 3);
        assertEquals("stage, time, item points, best combo", 2000 + options().score + best, options().scores[0]);
        assertEquals("best combo percent of MP", mp + p.maxMana * best / 100, p.mana);
        assertEquals("and of HP, capped", Math.min(hero.maxHealth, hp + hero.maxHealth * best / 100), hero.health);

        p.money = 50;
        press(FIRE);
        assertEquals("a tenth of the level's 100 points paid", 40, p.money);
        assertEquals(10, p.weapons[0].exp);
        press(DOWN);
        assertEquals("row 1 highlighted", 0xFFFFAB, pixel(60, 180));
        assertEquals("row 0 not", 0x592E1E, pixel(60, 153));

        press(SOFT_RIGHT);
        press(FIRE);
        waitFor("world map", () -> app.skillCooldown.slot == 4);
        waitFor("stage 0 cleared, cursor on stage 1", () -> options().cleared[0] && options().stage == 1);

        press(SOFT_RIGHT);
        press(FIRE);
        waitFor("menu", () -> app.skillCooldown.slot == 2);
        OptionData saved = new OptionData();
        app.screenRenderer.options = saved;
        assertTrue(app.screenRenderer.loadOptions());
        assertTrue(saved.cleared[0]);
        assertEquals(1, saved.stage);
        assertTrue(saved.revealed[1]);

        continueGame();
        waitFor("world map", () -> app.skillCooldown.slot == 4);
        press(FIRE);
        waitFor("stage 1", () -> app.skillCooldown.slot == 3 && options().stage == 1 && app.scriptOpcode != 0);
        playToProficiency();
        assertEquals("stage, time, bonuses", 2000 + 1000 + options().score + battle().maxCombo, options().scores[1]);
    }

    /** The colour at (x, y) of the last whole frame. */
    static int pixel(int x, int y) throws InterruptedException {
        int[] rgb = new int[1];
        betweenFrames(() -> app.buffer.getRGB(rgb, 0, 1, x, y, 1, 1));
        return rgb[0] & 0xFFFFFF;
    }
}
