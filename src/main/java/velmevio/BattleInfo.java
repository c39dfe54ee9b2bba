package velmevio;

/** A sprite definition: its animation groups and the images they use. */
final class BattleInfo
{
	boolean loaded;
	Group[] groups;
	byte groupCount;
	short[] imageIds;
	short imageCount;
	boolean mirrored;
}
