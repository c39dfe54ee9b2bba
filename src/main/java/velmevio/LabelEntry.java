/*
 * Groups two strings, a short size, a byte kind and a Sprite.
 */
package velmevio;

final class LabelEntry {

    String name;
    String label;
    short size;
    byte kind;
    Sprite sprite;
}
