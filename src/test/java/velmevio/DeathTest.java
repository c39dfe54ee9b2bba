package velmevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 15: a deadly hit ends the hero (code 7), the death sequence (mode 1) plays, and fire then restores 80 % HP and full MP, saves and
 * returns to the menu. A second death in the same run plays the whole sequence again, and Continue brings back the restored HP.
 */
public class DeathTest extends Flow {

    /** A hit above the hero's health; waits until the sequence has started over and played, then fire returns to the menu. */
    static void die(Actor hero) throws InterruptedException {
        Weapon blow = new Weapon();
        blow.level = hero.health + 1;
        app.battle.queueAction(null, hero, 0, blow);
        waitFor("death sequence from its start", () -> battle().mode == 1 && battle().actor == hero && battle().hitCount == 0);
        waitFor("sequence played", () -> battle().delay == 0 && battle().timer == 0 && battle().hitCount == 1);
        press(FIRE);
        waitFor("menu", () -> app.skillCooldown.slot == 2);
    }

    @Test
    public void deathTwiceRestoresSavesAndContinueBringsItBack() throws Exception {
        toMenu();
        app.screenRenderer.progress.speed = 4;
        newGame(true, false);
        waitFor("tutorial fight", () -> {
            try {
                if (app.scriptOpcode == 20 && app.fadingIn) press(FIRE);
            } catch (InterruptedException e) {
            }
            return app.scriptOpcode == 28;
        });
        Actor hero = app.playerActions.player;
        PlayerData p = (PlayerData) hero.state;
        p.mana = 5;
        die(hero);
        assertEquals(hero.maxHealth * 80 / 100, hero.health);
        assertEquals(p.maxMana, p.mana);

        continueGame();
        waitFor("the tutorial's end, stage 0", () -> {
            try {
                if (app.scriptOpcode == 20 && app.fadingIn) press(FIRE);
                if (app.scriptOpcode == 28) defeatEnemies();
            } catch (InterruptedException e) {
            }
            return options().stage == 0 && app.loadingScreen == null;
        });
        Actor second = app.playerActions.player;
        die(second);
        int restored = second.maxHealth * 80 / 100;
        assertEquals(restored, second.health);

        continueGame();
        waitFor("world map", () -> app.skillCooldown.slot == 4);
        press(FIRE);
        waitFor("stage 0", () -> app.skillCooldown.slot == 3 && app.playerActions.player != second && app.loadingScreen == null);
        assertEquals("the tutorial's end sets 300 HP", 300, app.playerActions.player.maxHealth);
        assertEquals("the HP the death screen restored", restored, app.playerActions.player.health);
    }
}
