/*
 * Plain holder of seven shorts of map header data; no methods.
 */
package velmevio;

final class TileHeader
{
	short tileWidth, tileHeight, blockCols, blockRows, blocksX, blocksY, attrCount;
}
