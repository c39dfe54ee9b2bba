package velmevio;

/** Projectile actor (EntityManager type 61, ActionDispatcher group 14); bodies come with a later issue. */
public final class Projectile {
    public final void initType61(Actor actor) {
    }

    public final void drawType61(Actor actor) {
    }

    public final void updateType61(Actor actor) {
    }

    public final void onUpdate14_0(Actor actor) {
    }
}
