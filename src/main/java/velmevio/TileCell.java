/*
 * Per-cell ids, sheet indexes and blocked flags for three layers, plus tileType.
 */
package velmevio;

final class TileCell
{
	int[] layerIds;
	int[] sheetIndex;
	int tileType;
	boolean[] blocked;
	
	public TileCell()
	{
		layerIds = new int[3];
		sheetIndex = new int[3];
		blocked = new boolean[3];
	}
}
