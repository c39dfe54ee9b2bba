/*
 * Record2 state with a phase and room for two helper ids.
 */
package velmevio;

final class BossState extends Record2
{
	int[] helperIds;
	int phase;

	BossState()
	{
		helperIds = new int[2];
	}
}
