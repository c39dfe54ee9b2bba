/*
 * Record2 subtype adding no fields of its own.
 */
package velmevio;

final class GuardState extends Record2
{
}
