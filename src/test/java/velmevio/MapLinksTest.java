package velmevio;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** World-map moves (screen 4 keys): a move needs a link, a revealed target, a cleared end, and an unlocked group for hidden temples. */
public class MapLinksTest extends Harness {

    static OptionData o;

    @BeforeClass
    public static void boot() throws Exception {
        start();
        o = app.screenRenderer.options;
    }

    static int move(int from, int key) {
        o.stage = (short) from;
        app.gameCanvas.handleKeyEvent(4, new IntValue(key));
        return o.stage;
    }

    @Test
    public void movesFollowLinksToRevealedStagesFromOrToAClearedOne() {
        o.revealed[0] = o.revealed[1] = o.revealed[2] = true;
        assertEquals("no link left of stage 0", 0, move(0, LEFT));
        assertEquals("neither end cleared", 1, move(1, RIGHT));
        o.cleared[1] = true;
        assertEquals(2, move(1, RIGHT));
        assertEquals("back to a cleared stage", 1, move(2, LEFT));
        o.cleared[2] = true;
        assertEquals("stage 3 not revealed yet", 2, move(2, RIGHT));
        o.revealed[3] = true;
        assertEquals(3, move(2, 54));
    }

    @Test
    public void hiddenTempleNeedsItsGroupUnlocked() {
        o.cleared[3] = true;
        o.revealed[3] = o.revealed[4] = true;
        assertEquals("temple 4 (group 1) still locked", 3, move(3, UP));
        o.unlocked[1] = true;
        assertEquals(4, move(3, UP));
        assertEquals(3, move(4, DOWN));
    }
}
