package velmevio;

/** Per-actor status controller: sets and ticks the status slots and draws their overlay. */
final class Controller {

    void setState(Actor actor, int status) {
    }

    void tick(Actor actor) {
    }

    void drawOverlay(Actor actor) {
    }

    void attach(Actor player) {
    }

    void reset() {
    }

    void clear() {
    }
}
