package velmevio;

/** In-game menu (screen 5) and the shared HUD and menu sprite sheets. */
final class Assets {

    AssetPack pack = new AssetPack();
    String okLabel;

    void load() {
    }

    void release() {
    }

    void update() {
    }

    void draw() {
    }

    boolean handleEvent(IntValue event) {
        return false;
    }
}
