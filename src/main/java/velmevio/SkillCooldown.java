package velmevio;

/**
 * Dispatches input values to the active state slot and drives the frame timer.
 */
public final class SkillCooldown {

    /** Value dispatched on the next update, then cleared. */
    public int releasedKey;

    /** Value dispatched on each update while non-zero. */
    public IntValue repeatKey = new IntValue(0);

    /** Set when heldKey has been copied into repeatKey. */
    public boolean repeating;
    /** Set after pressedKey has been dispatched. */
    public boolean pressHandled;

    int cursorX;
    int cursorY;

    Timeline timeline;

    /** The current frame start timestamp. */
    public long startTime;

    /** The previous frame timestamp. */
    private long prevTime;

    /** Elapsed time since last frame. */
    private int elapsed;

    /** Value dispatched once on the next update, then cleared. */
    public IntValue pressedKey = new IntValue(0);

    public int heldKey;

    public long pressTime;

    /** Current state slot, or -1 for none. */
    public int slot;

    /** The previous state slot, or -1 for none. */
    private int previousSlot;

    /** Cleared by pause(), set by resume(). */
    public boolean enabled;

    public int framePeriod;

    private int cooldown;

    private App game;
    private Painter painter;
    private GameCanvas gameCanvas;

    private int frameCount;

    public SkillCooldown() {
        this.releasedKey = 0;

        this.repeating = false;
        this.pressHandled = false;
        this.timeline = new Timeline();
        this.heldKey = 0;
        this.slot = -1;
        this.previousSlot = -1;
        this.enabled = true;
        this.framePeriod = 40;
        this.cooldown = 0;
        this.frameCount = 0;
        this.game = App.instance;
    }

    public final void bindServices() {
        painter = game.painter;
        gameCanvas = game.gameCanvas;
    }

    /**
     * slot is set to -1 first, so setSlot(7) sees a change and loads 7 without unloading anything.
     */
    public final void start() {
        game.beginFrame();
        game.setStartTime(App.now());
        startTime = prevTime = App.now();
        elapsed = 0;
        slot = -1;
        setSlot(7);
    }

    public final void pause() {
        // Only slots 0 to 7 are acted on; any other value makes this a no-op.
        if (slot < 0 || slot >= 8)
            return;
        enabled = false;

        gameCanvas.resetMenuFlag(slot);
    }

    public final void resume() {
        if (slot < 0 || slot >= 8)
            return;
        enabled = true;
        // A held value waiting at resume becomes the release sent on the next update.
        releasedKey = pressedKey.value;
        pressedKey.value = 0;
        repeatKey.value = 0;
        repeating = false;
        pressHandled = false;

        gameCanvas.resetMenuFlagAlt(slot);
    }

    public final boolean update() {
        if (slot < 0 || slot >= 8)
            return false;

        boolean modified = false;

        // pressedKey takes precedence, so at most one handleKeyEvent runs per update.
        if (pressedKey.value != 0) {
            modified = gameCanvas.handleKeyEvent(this.slot, pressedKey);
            this.pressHandled = true;
            pressedKey.value = 0;
        } else if (repeatKey.value != 0) {
            modified = gameCanvas.handleKeyEvent(this.slot, repeatKey);
        }

        if (releasedKey != 0) {
            IntValue event = new IntValue(releasedKey);
            // This result replaces the one from handleKeyEvent.
            modified = gameCanvas.handleKeyRelease(this.slot, event);
            releasedKey = event.value;
            releasedKey = 0;
            pressHandled = false;
            heldKey = 0;
        }

        if (heldKey != 0) {
            // Repeats after a gap above 300 between startTime and pressTime. pressTime is never
            // set in this class.
            if (startTime - pressTime > 300L) {
                repeatKey.value = heldKey;
                repeating = true;
            }
        }

        return modified;
    }

    public final void finishFrame() {
        if (slot < 0 || slot >= 8)
            return;
        prevTime = startTime;
        startTime = App.now();
        elapsed = (int) (startTime - prevTime);
        gameCanvas.updateState(this.slot);
        gameCanvas.dispatch(this.slot, elapsed);
        game.endFrame();
        // Counts 0 to 50: it reaches 51 and is reset to 0.
        ++frameCount;
        if (frameCount > 50)
            frameCount = 0;
    }

    /**
     * Unloads the old slot only when it was not -1, and loads the new one only when it is not -1.
     * All pending input is cleared.
     */
    public final void setSlot(int slot) {
        previousSlot = this.slot;
        this.slot = slot;
        if (this.slot != previousSlot) {
            if (previousSlot != -1)
                gameCanvas.unloadState(previousSlot);
            if (this.slot != -1)
                gameCanvas.loadState(this.slot);
        }
        pressedKey.value = 0;
        releasedKey = 0;
        repeatKey.value = 0;
        repeating = false;
        pressHandled = false;
        heldKey = 0;
    }

    /**
     * Unlike setSlot, resetMenuFlag is called even when previousSlot is -1, and repeating and
     * pressHandled are kept.
     */
    public final void switchSlot(int slot) {
        previousSlot = this.slot;
        this.slot = slot;
        if (this.slot != previousSlot) {
            gameCanvas.resetMenuFlag(previousSlot);
            if (this.slot != -1)
                gameCanvas.loadState(this.slot);
        }
        pressedKey.value = 0;
        releasedKey = 0;
        repeatKey.value = 0;
        heldKey = 0;
    }

    public final void swapSlot() {
        // XOR swap of slot and previousSlot: slot 3 and previous 5 become 5 and 3.
        slot ^= previousSlot;
        previousSlot ^= slot;
        slot ^= previousSlot;
        if (this.slot != previousSlot) {
            if (previousSlot != -1)
                gameCanvas.unloadState(previousSlot);
            if (this.slot != -1)
                gameCanvas.resetMenuFlagAlt(this.slot);
        }
        pressedKey.value = 0;
        releasedKey = 0;
        repeatKey.value = 0;
        heldKey = 0;
    }
}
