package velmevio;

/** Achievement and statistics board: tracked values, story flags, play time and its popup. */
final class Board {

    FlagData flags = new FlagData();
    StatRecord stats = new StatRecord();
    BoardEntry[] entries = new BoardEntry[50];
    boolean active;
    int timer;

    Board() {
        for (int i = 0; i < 50; i++) {
            entries[i] = new BoardEntry();
        }
    }

    void track(int id, int value) {
    }

    /** Clears the story flags; ScreenRenderer.loadGame fills them again for a saved game. */
    void reset() {
        flags = new FlagData();
    }

    void draw() {
    }
}
