package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 15: a deadly hit ends the hero (code 7), the death sequence (mode 1) plays, and fire then restores 80 % HP and full MP, saves and
 * returns to the menu.
 */
public class DeathTest extends Flow {

    @Test
    public void deathSequenceRestoresSavesAndReturns() throws Exception {
        toMenu();
        app.screenRenderer.progress.difficulty = 4;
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
        p.weapons[0].level = 3;
        Weapon blow = new Weapon();
        blow.level = hero.health + 1;
        app.battle.queueAction(null, hero, 0, blow);
        waitFor("death sequence", () -> battle().mode == 1 && battle().actor == hero);
        waitFor("sequence played", () -> battle().delay == 0 && battle().timer == 0 && battle().hitCount == 1);

        press(FIRE);
        waitFor("menu", () -> app.skillCooldown.slot == 2);
        assertEquals(hero.maxHealth * 80 / 100, hero.health);
        assertEquals(p.maxMana, p.mana);
        hero.state = new PlayerData();
        app.playerActions.player = hero;
        assertTrue(app.screenRenderer.loadGame());
        assertEquals("saved with full MP", p.maxMana, ((PlayerData) hero.state).mana);
    }
}
