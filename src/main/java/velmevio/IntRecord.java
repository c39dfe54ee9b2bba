package velmevio;

/** Tuple of an int value and a short value. */
final class IntRecord extends Record2 {

    /**
     * Both fields default to zero; no constructor sets them.
     */
    int speed;
    short damage;
}
