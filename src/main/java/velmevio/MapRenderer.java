package velmevio;

/**
 * Loads a map's bytes into a TileGrid, merges tile runs into blocks, and draws layers 0 and 1 as
 * 16-pixel tiles.
 */
public final class MapRenderer
{
	private App game;
	
	private ByteReader byteReader;
	private ImageLoader imageLoader;
	private Painter painter;
	
	/**
	 * One flag per window cell for the current draw pass. Both draw methods share it, grow it on
	 * demand and never shrink it.
	 */
	private boolean covered[] = new boolean[600];
	
	public MapRenderer()
	{
		game = App.instance;
	}
	
	public final void init()
	{
		byteReader = game.byteReader;
		imageLoader = game.imageLoader;
		painter = game.painter;
	}

	/**
	 * Layout: 1-byte sheet count, 2-byte sheet ids, seven 1-byte header fields, 5 ignored bytes,
	 * 16 bytes per cell, then 6 bytes per attribute.
	 */
	public final void loadMap(int pX, int pY, TileGrid grid)
	{
		int offset;
		// For example, (3, 7) gives 307. Ids stay distinct only while pY is below 100.
		grid.id = pX * 100 + pY;
		
		byte data[];
		// With no data only id changes, and the grid keeps any cells from before.
		if ((data = byteReader.readMap(pX, pY)) == null)
		{
			return;
		}
		
		offset = 0;
		grid.sheetCount = ByteReader.readInt(data, offset, 1);
		offset++;
		
		// A count of zero or less returns after storing it, so cells and attrs are left as they
		// were.
		if (grid.sheetCount <= 0)
		{
			return;
		}
		
		grid.sheetIds = new short[grid.sheetCount];
		int id;
		
		int index = 0;
		for (int i = 0; i < grid.sheetCount; i++)
		{
			id = ByteReader.readInt(data, offset, 2);
			offset += 2;
			
			grid.sheetIds[index] = (short)id;
			index++;
			
			imageLoader.load(id, false);
		}
		
		// An existing header is reused and overwritten, not reallocated.
		if (grid.header == null)
		{
			grid.header = new TileHeader();
		}

		TileHeader hdr = grid.header;
		hdr.tileWidth = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		hdr.tileHeight = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		hdr.blocksX = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		hdr.blocksY = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		hdr.blockCols = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		hdr.blockRows = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		hdr.attrCount = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		// Skips five bytes. With 3 sheets, cell data starts at byte 1 + 6 + 7 + 5 = 19.
		offset++;
		offset += 2;
		offset += 2;

		int tmpOffet = offset;
		// For example, 4 blocks of 10 columns by 3 blocks of 8 rows gives 40 x 24 = 960 cells.
		final int c1 = grid.header.blocksX * grid.header.blockCols;
		final int c2 = grid.header.blocksY * grid.header.blockRows;
		final int cellCount = c1 * c2;
		
		grid.columns = (short)(grid.header.blockCols * grid.header.blocksX);
		grid.rows = (short)(grid.header.blockRows * grid.header.blocksY);
		
		grid.tileWidth = grid.header.tileWidth;
		grid.tileHeight = grid.header.tileHeight;
		
		grid.attrCount = grid.header.attrCount;
		
		grid.cells = new TileCell[cellCount];

		// Each cell is 16 bytes: three layer ids, three sheet indexes, a tile type, and 2 ignored
		// bytes.
		for (int i = 0; i < cellCount; i++)
		{
			TileCell cell;
			grid.cells[i] = new TileCell();
			cell = grid.cells[i];
			
			for (int j = 0; j < 3; j++)
			{
				cell.layerIds[j] = ByteReader.readInt(data, tmpOffet, 2);
				tmpOffet += 2;
			}
			
			for (int j = 0; j < 3; j++)
			{
				cell.sheetIndex[j] = ByteReader.readInt(data, tmpOffet, 2);
				tmpOffet += 2;
			}
			
			cell.tileType = ByteReader.readInt(data, tmpOffet, 2);
			tmpOffet += 2;
			tmpOffet += 2;
		}
		
		// Attributes follow the last cell directly.
		grid.attrs = new TileAttr[grid.header.attrCount];
		for (int i = 0; i < grid.header.attrCount; i++)
		{
			grid.attrs[i] = new TileAttr();
			TileAttr tmp = grid.attrs[i];
			tmp.x = (short)ByteReader.readInt(data, tmpOffet, 2);
			tmpOffet += 2;
			
			tmp.y = (short)ByteReader.readInt(data, tmpOffet, 2);
			tmpOffet += 2;
			
			tmp.type = (short)ByteReader.readInt(data, tmpOffet, 2);
			tmpOffet += 2;
		}
		
		// Merge runs of consecutive tiles from the same sheet into blocks; every
		// covered cell keeps the remaining block width in bits 24-31 and the
		// remaining block height in bits 16-23 of its layer id.
		TileGrid mapResources;
		mapResources = grid;
		MapRenderer mapRender=this;
		short []sheetIds =mapResources .sheetIds;
		// Only layers 0 and 1 are merged. Layer 2 ids keep their upper 16 bits as read.
		for (int i = 0; i < 2; i++) 
		{
			for (int row = 0; row < mapResources.rows; ++row) 
			{
				for (int col = 0; col < mapResources.columns; ++col) 
				{
					TileCell cell;
					int val;
					int next;
					// Skips empty cells (0xffff) and cells already marked as part of an earlier
					// block.
					if (((val=(cell=mapResources.cells[row * mapResources.columns + col]).layerIds[i]) & ~0xffff) != 0 || val == 0xffff)  
					{
						continue;
					}
					int tileSheet=cell.sheetIndex[i] ;
					Sprite pSprite;
					// Both counts use the grid's tile size. A sheet narrower than one tile gives
					// zero here and divides by zero below.
					int tilesPerRow=((pSprite= mapRender. imageLoader.load(sheetIds[tileSheet], false)).width / mapResources.tileWidth);
					int tilesPerColumn=pSprite.height / mapResources.tileHeight;
					int tileX=val % tilesPerRow;
					int tileY=val / tilesPerRow;
					int maxTileWidth=1;
					
					// The width grows only while ids continue along one sheet row. It stops at the
					// sheet's right edge: id 5 with 8 tiles per row allows 5, 6, 7.
					for (int col2 = col+1; col2 < mapResources.columns &&(tileX+maxTileWidth<tilesPerRow);col2++,maxTileWidth++)
					{
						if (((next=(cell=mapResources.cells[row * mapResources.columns + col2]).layerIds[i]) & ~0xffff) != 0 || next == 0xffff) 
						{
							break;
						}
						if(cell.sheetIndex[i]!=tileSheet)
						{
							break;
						}
						else if(next - val != maxTileWidth) 
						{
							break;
						}
					}
					
					int maxTileHeight=1;
					// Each extra row must continue one sheet row down. With val 5 and 8 tiles per
					// row, the next row must start with 13.
					for(int row2=row+1;row2<mapResources.rows&&tileY+maxTileHeight<tilesPerColumn;maxTileHeight++,row2++)
					{
						int tmpTileW;
						for(tmpTileW=0;tmpTileW<maxTileWidth;tmpTileW++)
						{
							if(((next=(cell=mapResources.cells[row2 * mapResources.columns + col+tmpTileW]).layerIds[i]) & ~0xffff) != 0 || next == 0xffff) 
							{
								break;
							}
							if(cell.sheetIndex[i]!=tileSheet)
							{
								break;
							}
							else if(next - val != tmpTileW + maxTileHeight * tilesPerRow) 
							{
								break;
							}
						}
						// One mismatch in a row ends the block height there.
						if(tmpTileW!=maxTileWidth) 
						{
							break;
						}
					}
					
					// Each cell stores its remaining width and height. In a 3x2 block, the
					// top-left cell gets 3,2, its right neighbour 2,2 and the bottom-left cell
					// 3,1. These nonzero upper bits make the check above skip them.
					for(int rowX=row;rowX<row  + maxTileHeight;rowX++ )
					{
						for(int colX=col;colX<col  + maxTileWidth;colX++ )
						{
							(cell=mapResources.cells[rowX * mapResources.columns + colX ]).layerIds[i]|=(maxTileWidth-(colX-col))<<24;

							cell.layerIds[i]|=((maxTileHeight-(rowX-row)))<<16;
						}  
					}
				}
			}
		}
	}

	/**
	 * Releases each listed sheet and clears the grid arrays, game.mapCache and painter.data.
	 * sheetCount and header are kept.
	 */
	public final void unloadMap(TileGrid grid)
	{
		int count = grid.sheetCount;
		short[] ids = grid.sheetIds;
		
		for (int k = 0; k < count; k++)
		{
			imageLoader.release(ids[k]);
		}
		
		grid.sheetIds = null;
		grid.cells = null;
		grid.attrs = null;

		game.mapCache = null;
		painter.data = null;
	}
	
	/**
	 * Draws layer 0 for cells tx..tx+tw-1 by ty..ty+th-1 at x,y. Source and screen steps are fixed
	 * at 16 px, whatever the grid's tile size.
	 */
	public final void drawFirstLayer(
			int x, 
			int y, 
			TileGrid grid, 
			int tx, 
			int ty, 
			int tw, 
			int th)
	{
		int xx, yy, sx, sy, sw, val, val1, i, en, endY, maxCols, maxRows;
		short[] ids = grid.sheetIds;
		TileCell cell;
		Sprite sprite;
		
		en = tx + tw;
		endY = ty + th;
		// Only the first tw*th flags are used and cleared, so a larger leftover array is fine.
		if (covered.length < tw * th)
		{
			covered = new boolean[tw * th];
		}
		
		for (i = 0; i < tw * th; i++)
		{
			covered[i] = false;
		}
		
		for (sy = ty, yy = 0; sy < endY; sy++, yy++)
		{
			for (sx = tx, xx = 0; sx < en; sx++, xx++)
			{
				if (covered[yy * tw + xx])
				{
					continue;
				}
				
				cell = grid.cells[sy * grid.columns + sx];
				// The upper byte is the remaining block width and the next byte the remaining
				// height. A block cut by the window's left or top edge draws from the first
				// visible cell using that cell's own id and remaining size.
				maxCols = (val = cell.layerIds[0]) >>> 24;
				maxRows = val >> 16 & 0xff;
				val &= 0xffff;
				
				if (val != 0xffff)
				{
					sprite = imageLoader.load(ids[cell.sheetIndex[0]], true);
					// A 128 px wide sheet gives 8 tiles per row, so tile 13 is read from (80, 16).
					sw = sprite.width >> 4;
					
					drawRegion(
							x + (xx << 4),
							y + (yy << 4), 
							maxCols * 16, 
							maxRows * 16, 
							sprite, 
							val % sw << 4, 
							val / sw << 4);
					
					// Marks the block's cells as drawn, clipped to the window.
					for (i = yy; i < yy + maxRows; i++)
					{
						if (i >= th)
						{
							break;
						}
						
						for (val1 = xx; val1 < xx + maxCols; val1++)
						{
							if (val1 >= tw)
							{
								break;
							}
							
							covered[i * tw + val1] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Same as drawFirstLayer for layer 1. It reuses covered, so the two calls must not overlap.
	 */
	public final void drawSecondLayer(
			int x, 
			int y, 
			TileGrid grid, 
			int tx, 
			int ty, 
			int tw, 
			int th)
	{
		int xx,yy,val,sx,sy,sw,i,val1,en,endY,maxCols,maxRows;
		short[] ids = grid.sheetIds;
		TileCell cell;
		Sprite sprite;
		
		en = tx + tw;
		endY = ty + th;
		if (covered.length < tw * th)
		{
			covered = new boolean[tw * th];
		}
		
		for (i = 0; i < tw * th; i++)
		{
			covered[i] = false;
		}
		
		for (sy = ty, yy = 0; sy < endY; sy++, yy++)
		{
			for (sx = tx, xx = 0; sx < en; sx++, xx++)
			{
				if (covered[yy * tw + xx])
				{
					continue;
				}
				
				cell = grid.cells[sy * grid.columns + sx];
				maxCols = (val = cell.layerIds[1]) >>> 24;
				maxRows = val >> 16 & 0xff;
				val &= 0xffff;
				
				if (val != 0xffff)
				{
					sprite = imageLoader.load(ids[cell.sheetIndex[1]], true);
					sw = sprite.width >> 4;
					
					drawRegion(
							x + (xx << 4),
							y + (yy << 4), 
							maxCols * 16, 
							maxRows * 16, 
							sprite, 
							val % sw << 4, 
							val / sw << 4);
					
					for (i = yy; i < yy + maxRows; i++)
					{
						if (i >= th)
						{
							break;
						}
						
						for (val1 = xx; val1 < xx + maxCols; val1++)
						{
							if (val1 >= tw)
							{
								break;
							}
							
							covered[i * tw + val1] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Cell coordinates. Outside the grid returns 1, and a null cell returns 0.
	 */
	public static short getTile(TileGrid grid, int pX, int pY)
	{
		if (pX < 0 || pX > grid.columns - 1)
		{
			return 1;
		}
		
		if (pY < 0 || pY > grid.rows - 1)
		{
			return 1;
		}
		
		TileCell tile;
		if ((tile = grid.cells[pY * grid.columns + pX]) == null)
		{
			return 0;
		}
		
		return (short)tile.tileType;
	}

	/**
	 * Pixel coordinates, divided by the tile size to find the cell. Outside the accepted range
	 * returns 1.
	 */
	public static short getTileAtPixel(TileGrid grid, int pX, int pY)
	{
		if (pX < 0 || pX > (grid.columns - 1) * grid.tileWidth)
		{
			return 1;
		}
		
		if (pY < 0 || pY > (grid.rows - 1) * grid.tileHeight)
		{
			return 1;
		}
		
		pX /= grid.tileWidth;
		pY /= grid.tileHeight;
		
		TileCell tile;
		if ((tile = grid.cells[pY * grid.columns + pX]) == null)
		{
			return 0;
		}
		
		return (short)tile.tileType;
	}
	
	/**
	 * Clips the source to the sprite and the destination to a 240x320 area. Anchor 20 is TOP|LEFT
	 * in MIDP's Graphics flags.
	 */
	private void drawRegion(
			int x,
			int y,
			int w,
			int h,
			Sprite spr,
			int rgX,
			int rgY)
	{
		if (spr == null)
		{
			return;
		}
		
		if (rgX < 0)
		{
			w += rgX;
			rgX = 0;
		}
		
		if (rgY < 0)
		{
			h += rgY;
			rgY = 0;
		}
		
		if (rgX + w > spr.width)
		{
			w = spr.width - rgX;
		}
		
		if (rgY + h > spr.height)
		{
			h = spr.height - rgY;
		}
		
		int tmp = x;
		int tmp2 = y;
		int vW = w;
		int vH = h;

		if (x < 0)
		{
			vW += x;
			tmp = 0;
		}
		
		if (tmp + vW > 240)
		{
			vW = 240 - tmp;
		}
		
		if (y < 0)
		{
			vH += y;
			tmp2 = 0;
		}
		
		if (tmp2 + vH > 320)
		{
			vH = 320 - tmp2;
		}

		// Nothing visible remains.
		if (vW <= 0 || vH <= 0)
		{
			return;
		}
		
		// Moves the source start by the amount cut off at the left. With x = -5 and w = 32, 27 px
		// are drawn from rgX + 5 at 0.
		if (w != vW && x < 0)
		{
			rgX -= x;
		}
		
		if (h != vH && y < 0)
		{
			rgY -= y;
		}
		
		game.graphics.drawRegion(spr.image, rgX, rgY, vW, vH, 0, tmp, tmp2, 20);
	}
}
