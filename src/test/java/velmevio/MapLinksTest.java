package velmevio;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** World-map moves (screen 4 keys): a hidden temple takes the cursor only once its group is unlocked (WorldMapTest reaches it unlocked by a key). */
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
    public void hiddenTempleNeedsItsGroupUnlocked() {
        o.cleared[3] = true;
        o.revealed[3] = o.revealed[4] = true;
        assertEquals("temple 4 (group 1) still locked", 3, move(3, UP));
        o.unlocked[1] = true;
        assertEquals(4, move(3, UP));
    }
}
