package velmevio;

/** Story switches and variables, saved by ScreenRenderer.saveGame. */
final class FlagData
{
	boolean[] switches;
	byte[] variables;
	byte[] partyIds;
	byte[] questSteps;
	int counter;

	FlagData()
	{
		switches = new boolean[50];
		variables = new byte[50];
		partyIds = new byte[3];
		questSteps = new byte[5];
	}
}
