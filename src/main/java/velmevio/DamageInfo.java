/*
 * Adds a byte speedX and a short damage value to Record2.
 */
package velmevio;

final class DamageInfo extends Record2 {

    byte speedX;
    short damage;

    DamageInfo() {
    }
}
