/*
 * A Record2 subclass that adds no fields or methods.
 */
package velmevio;

final class Marker extends Record2
{
}
