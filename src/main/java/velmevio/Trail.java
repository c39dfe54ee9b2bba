/*
 * An empty Record2 subclass that adds no fields or methods.
 */
package velmevio;

final class Trail extends Record2
{
}
