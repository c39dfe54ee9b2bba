/*
 * Plain record holding a single int, playTime, with no methods.
 */
package velmevio;

final class StatRecord
{
	int playTime;
}
