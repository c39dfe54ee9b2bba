/*
 * An empty Record2 subclass with no added fields or methods.
 */
package velmevio;

final class Ping extends Record2
{
}
