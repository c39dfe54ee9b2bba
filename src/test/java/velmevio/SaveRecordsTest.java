package velmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Record 1's tail (the 39 four-byte scores, then the 13 medal bytes), which no job test reads back, comes back as written. */
public class SaveRecordsTest extends Harness {

    @Test
    public void optionsRecord1Tail() throws Exception {
        start();
        ScreenRenderer sr = app.screenRenderer;
        sr.options.scores[20] = 4170;
        sr.options.medalFlags[12] = true;
        sr.saveOptions();
        sr.options = new OptionData();
        assertTrue(sr.loadOptions());
        assertEquals(4170, sr.options.scores[20]);
        assertTrue(sr.options.medalFlags[12]);
    }
}
