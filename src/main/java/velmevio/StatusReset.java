package velmevio;

/**
 * Motion helper on an actor's motion block (ActorFlags, Actor.motion): starts a launch, runs
 * one tick of flight, stops it. speedY is the vertical speed in 1/16 pixel per tick (negative is
 * up), gravity / 16 is added to it every tick, height is the height above ground in pixels.
 */
final class StatusReset {

    /** Starts a flight: horizontal step, upward speed lift and fall force; sets airborne. */
    static void launch(ActorFlags m, int step, int lift, int force) {
        m.step = step;
        m.speedY = -lift;
        m.gravity = force;
        m.airborne = true;
    }

    /** Stops all motion and puts the block back on the ground. */
    static void reset(ActorFlags m) {
        m.airborne = false;
        m.step = 0;
        m.speedY = 0;
        m.height = 0;
    }

    /** One tick of flight; landing (height back to 0 while falling) resets the block. */
    static void step(ActorFlags m) {
        if (!m.airborne) {
            return;
        }
        m.height -= m.speedY >> 4;
        m.speedY += m.gravity >> 4;
        if (m.height <= 0 && m.speedY >= 0) {
            reset(m);
        }
    }

    /** A contact (stop != 0) ends the horizontal push; returns true once the flight is over. */
    boolean advance(ActorFlags m, int stop) {
        if (stop != 0) {
            m.step = 0;
        }
        return !m.airborne;
    }
}
