package velmevio;

/** Stage map and scrolling view: the TileGrid, map loading, scrolling and map drawing. */
final class Camera {

    TileGrid map = new TileGrid();
    String[] messages;
    String[] stageNames;

    static boolean isWalkable(short tile) {
        return false;
    }

    static boolean isSolid(short tile) {
        return false;
    }

    boolean isWallAt(int x, int y, int height) {
        return false;
    }

    int groundRow(int col, int row) {
        return 0;
    }

    void centerOn(int x, int y) {
    }

    void scrollTo(int x, int y) {
    }

    boolean scrollStep(int x, int y, int speed) {
        return false;
    }

    void resetView() {
    }

    void refresh() {
    }

    void setPosition(short position) {
    }

    void clear() {
    }

    void reset() {
    }

    void updateScroll() {
    }

    void lockScroll() {
    }

    void drawMap() {
    }

    void loadTiles() {
    }

    void loadObjects() {
    }

    void placeActor(Actor actor, int entry) {
    }

    void skipEvents() {
    }
}
