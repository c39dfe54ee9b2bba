package velmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each save record of ScreenRenderer written, then read into fresh objects, comes back equal. */
public class SaveRecordsTest extends Harness {

    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    @Test
    public void progressRecord0() {
        ScreenRenderer sr = app.screenRenderer;
        sr.progress.stage = 7;
        sr.progress.difficulty = 4;
        sr.progress.score = 123456;
        sr.progress.enabled = true;
        sr.saveProgress();
        sr.progress = new ProgressData();
        assertTrue(sr.loadProgress());
        assertEquals(7, sr.progress.stage);
        assertEquals(4, sr.progress.difficulty);
        assertEquals(123456, sr.progress.score);
        assertTrue(sr.progress.enabled);
    }

    @Test
    public void optionsRecord1() {
        ScreenRenderer sr = app.screenRenderer;
        OptionData o = sr.options;
        o.stage = 38;
        o.best = 77;
        o.difficulty = 2;
        o.rewardsTaken[4] = true;
        o.modeValues[1] = 9;
        o.bookFlags[57] = true;
        o.unlocked[13] = true;
        o.revealed[37] = true;
        o.cleared[36] = true;
        o.scores[20] = 4170;
        o.medalFlags[12] = true;
        sr.saveOptions();
        sr.options = new OptionData();
        assertTrue(sr.loadOptions());
        OptionData n = sr.options;
        assertEquals("the current stage (Continue reads it)", 38, n.stage);
        assertEquals(77, n.best);
        assertEquals(2, n.difficulty);
        assertArrayEquals(o.rewardsTaken, n.rewardsTaken);
        assertArrayEquals(o.modeValues, n.modeValues);
        assertArrayEquals(o.bookFlags, n.bookFlags);
        assertArrayEquals(o.unlocked, n.unlocked);
        assertArrayEquals(o.revealed, n.revealed);
        assertArrayEquals(o.cleared, n.cleared);
        assertArrayEquals(o.scores, n.scores);
        assertArrayEquals(o.medalFlags, n.medalFlags);
    }

    @Test
    public void playerPlaceAndSwitchRecords3to5() {
        PlayerActions pa = app.playerActions;
        if (pa.player == null) {
            pa.player = new Actor();
        }
        PlayerData p = new PlayerData();
        pa.player.state = p;
        p.posX = -5;
        pa.player.health = 250;
        pa.player.maxHealth = 300;
        p.mana = 120;
        p.maxMana = 200;
        p.experience = 321;
        p.money = 999;
        p.rank = 3;
        p.mainBlock.kind = 4;
        p.sideBlock.flag = 2;
        p.equipped[2] = 1;
        p.skillSlots[2][1] = 28;
        p.skillLevels[29] = 3;
        p.weapons[1].level = 2;
        p.weapons[1].exp = 45;
        p.weapons[2].critChance = 12;
        p.counts[10] = 500;
        p.entries[29].used = true;
        p.entries[29].type = 6;
        p.entries[29].hp = 1000;
        p.entries[29].data.count = 3;
        pa.player.areaId = 2;
        pa.player.spotId = 5;
        FlagData f = app.board.flags;
        f.switches[49] = true;
        f.variables[3] = -2;
        f.partyIds[2] = 1;
        f.questSteps[4] = 7;
        f.counter = 100000;
        app.screenRenderer.saveGame();

        PlayerData q = new PlayerData();
        pa.player.state = q;
        pa.player.areaId = 0;
        pa.player.spotId = 0;
        app.board.flags = new FlagData();
        assertTrue(app.screenRenderer.loadGame());
        assertEquals(-5, q.posX);
        assertEquals(250, q.health);
        assertEquals(300, q.maxHealth);
        assertEquals(120, q.mana);
        assertEquals(200, q.maxMana);
        assertEquals(321, q.experience);
        assertEquals(999, q.money);
        assertEquals(3, q.rank);
        assertEquals(4, q.mainBlock.kind);
        assertEquals(2, q.sideBlock.flag);
        assertArrayEquals(p.equipped, q.equipped);
        assertArrayEquals(p.skillSlots[2], q.skillSlots[2]);
        assertArrayEquals(p.skillLevels, q.skillLevels);
        assertEquals(2, q.weapons[1].level);
        assertEquals(45, q.weapons[1].exp);
        assertEquals(12, q.weapons[2].critChance);
        assertArrayEquals(p.counts, q.counts);
        assertTrue(q.entries[29].used);
        assertEquals(6, q.entries[29].type);
        assertEquals(1000, q.entries[29].hp);
        assertEquals(3, q.entries[29].data.count);
        assertEquals(2, pa.player.areaId);
        assertEquals(5, pa.player.spotId);
        FlagData g = app.board.flags;
        assertArrayEquals(f.switches, g.switches);
        assertArrayEquals(f.variables, g.variables);
        assertArrayEquals(f.partyIds, g.partyIds);
        assertArrayEquals(f.questSteps, g.questSteps);
        assertEquals(100000, g.counter);
    }
}
