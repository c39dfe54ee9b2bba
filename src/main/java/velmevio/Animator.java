package velmevio;

/** Cutscene player made by App.createAnimator(): plays cutscene n. */
final class Animator {

    void play(int scene) {
    }

    void reset() {
    }

    void update() {
    }

    void draw() {
    }
}
