package velmevio;

/**
 * Simple boxed integer for pass-by-reference parameters.
 */
final class IntValue extends NumberBase {

    /** The wrapped value. */
    public int value;

    /**
     * Callees may rewrite value. SkillCooldown reads it back after handleKeyRelease.
     */
    public IntValue(int v) {
        this.value = v;
    }
}
