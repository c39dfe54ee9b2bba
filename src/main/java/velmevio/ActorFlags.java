package velmevio;

/**
 * The actor's motion block (Actor.motion): airborne while a launch is in flight, the horizontal
 * step and vertical speed (speedY), the fall force (gravity) and the height above ground.
 * StatusReset drives it.
 */
final class ActorFlags {

    boolean visible;
    boolean airborne;
    boolean active;
    byte timer;
    int step;
    int speedY;
    int gravity;
    int height;

    ActorFlags() {
    }
}
