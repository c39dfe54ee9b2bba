package velmevio;

/**
 * Achievement and statistics board: tracked values, story flags, play time and its popup. The 50
 * achievements are flags.switches (earned) and flags.counter (how many are earned); ScreenRenderer
 * saves and loads flags with the game.
 */
final class Board {

    FlagData flags = new FlagData();
    StatRecord stats = new StatRecord();
    BoardEntry[] entries = new BoardEntry[50];
    boolean active;
    int timer;
    private int shown;
    private App game = App.instance;

    Board() {
        for (int i = 0; i < 50; i++) {
            entries[i] = new BoardEntry();
        }
    }

    /**
     * The first report of achievement id (0-49) earns it and shows the popup, which GameCanvas
     * closes 31 frames later (timer). An achievement already earned is not reported again.
     */
    void track(int id, int value) {
        if (flags.switches[id]) {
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
