/*
 * Empty final class with no fields or methods; instances carry nothing.
 */
package velmevio;

final class StateTracker
{
}
