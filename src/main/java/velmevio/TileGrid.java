package velmevio;

/**
 * A loaded map (MapRenderer.loadMap) and the camera's view of it: the first visible tile
 * (tileCol, tileRow), the sub-tile scroll (scrollX, scrollY) and the screen origin of the view.
 */
final class TileGrid
{
	TileHeader header;
	TileCell[] cells;
	TileAttr[] attrs;
	short attrCount;
	short columns, rows;
	short tileWidth, tileHeight;
	int id;
	int sheetCount;
	short[] sheetIds;

	int tileCol, tileRow;
	int scrollX, scrollY;
	int originX, originY;
	int viewColumns, viewRows;
	int targetX, targetY;
	ListNode markers;
}
