package velmevio;

/**
 * Achievement and statistics board: tracked values, story flags, play time and its popup. The 50
 * achievements are flags.switches (earned), flags.variables (the values reported) and flags.counter
 * (how many are earned); ScreenRenderer saves and loads flags with the game.
 */
final class Board {

    FlagData flags = new FlagData();
    StatRecord stats = new StatRecord();
    BoardEntry[] entries = new BoardEntry[50];
    boolean active;
    int timer;
    private int shown;
    private App game = App.instance;

    /** Goals of the 50 achievements (block 5: 2 header bytes, then a 4-byte goal each). */
    private int[] goals = new int[50];

    Board() {
        byte[] data = game.byteReader.readBlock(5);
        for (int i = 0; i < 50; i++) {
            entries[i] = new BoardEntry();
            goals[i] = ByteReader.readInt(data, 2 + 4 * i, 4);
        }
    }

    /**
     * Keeps the value reported for achievement id (0-49) in flags.variables and earns it once the
     * value meets its goal: at most the goal for 29 to 31 (a stage's time in seconds), at least the
     * goal for the others (0: the first report). Achievement 7 is told reward ids 31 to 33, one bit
     * each (goal 7: all three). Earning shows the popup, which GameCanvas closes 31 frames later
     * (timer). An achievement already earned is not reported again.
     */
    void track(int id, int value) {
        if (flags.switches[id]) {
            return;
        }
        if (id == 7) {
            value = flags.variables[7] | 1 << (value - 31);
        }
        flags.variables[id] = (byte) value;
        if (id >= 29 && id <= 31 ? value > goals[id] : value < goals[id]) {
            return;
        }
        flags.switches[id] = true;
        flags.counter++;
        shown = id;
        active = true;
        timer = 0;
    }

    /** Clears the story flags; ScreenRenderer.loadGame fills them again for a saved game. */
    void reset() {
        flags = new FlagData();
    }

    /** The popup: a black bar with the achievement's icon (image 300) and its number. */
    void draw() {
        if (!active) {
            return;
        }
        // Fetched every frame: a script's imageLoader.clear() may drop it while the popup shows.
        entries[shown].sprite = game.imageLoader.load(300, true);
        Sprite icon = entries[shown].sprite;
        game.painter.fillRect(40, 40, 160, 24, 0);
        game.screenRenderer.drawClippedImage(44, 44, icon.width, icon.height, icon, 0, 0, icon.width, icon.height, 0, 0, 0, 0);
        game.screenRenderer.drawAlignedText(66, 45, "\u6210\u5c31 " + (shown + 1), game.painter.rgb(255, 255, 0), 0, 0, false);
    }
}
