/*
 * Actor state whose constructor allocates a zero-filled three-entry minionIds array.
 */
package velmevio;

final class SummonerState extends Record2
{
	boolean alternate;
	int cooldown;
	int[] minionIds;

	SummonerState()
	{
		minionIds = new int[3];
	}
}
