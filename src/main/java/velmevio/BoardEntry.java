package velmevio;

/** One entry of Board.entries: its sprite. */
final class BoardEntry {

    Sprite sprite;
}
