package velmevio;

/** State of the shooter (behaviour group 21): front and back effect animations and the muzzle point. */
final class ScrollState extends Record2
{
	Record frontLayer, backLayer;
	boolean enraged, flash;
	int muzzleX, muzzleY;

	ScrollState()
	{
		frontLayer = new Record();
		backLayer = new Record();
	}
}
