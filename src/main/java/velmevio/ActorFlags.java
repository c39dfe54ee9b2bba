package velmevio;

/**
 * Plain holder of actor display flags, position and size.
 */
final class ActorFlags {

    boolean visible;
    boolean flipped;
    boolean active;
    byte state;
    int x;
    int y;
    int width;
    int height;

    ActorFlags() {
    }
}
