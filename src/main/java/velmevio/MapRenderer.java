/*
 * Parses a map's bytes into a TileGrid and draws its first two tile layers onto a 240x320 area.
 * loadMap reads sheet ids (loading each sheet), a header, per-cell layer ids, sheet indexes and
 * tile types, and tile attributes, then packs the sizes of mergeable tile blocks into the upper
 * bits of layer 0 and 1 ids. drawFirstLayer and drawSecondLayer decode those bits so one
 * drawRegion call paints a whole block, and share the covered scratch array to skip cells a block
 * already painted. init must run first, and unloadMap releases the sheets.
 */
package velmevio;

import javax.microedition.lcdui.Graphics;

public final class MapRenderer
{
	private App game;
	
	private ByteReader byteReader;
	private ImageLoader imageLoader;
	private Painter painter;
	
	/**
	 * Scratch flags per window cell, indexed row * tw + col; grown when tw * th exceeds its length
	 * and cleared at the start of each layer draw.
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
	 * Leaves the grid with only its id set when no map data comes back, and returns before
	 * allocating anything when the sheet count byte is 0 or less.
	 */
	public final void loadMap(int x, int y, TileGrid grid)
	{
		int offset;
		// For example, (3, 7) gives 307. Ids stay distinct only while y is below 100.
		grid.id = x * 100 + y;
		
		byte data[];
		if ((data = byteReader.readMap(x, y)) == null)
		{
			return;
		}
		
		// Layout: one byte of sheet count, two bytes per sheet id, seven one-byte header fields
		// and five skipped bytes, then the cells and the attributes.
		offset = 0;
		grid.sheetCount = ByteReader.readInt(data, offset, 1);
		offset++;
		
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
			
			// Loads each sheet now; the merge pass below reads sheet width and height from these.
			imageLoader.load(id, false);
		}
		
		if (grid.header == null)
		{
			grid.header = new TileHeader();
		}

		TileHeader header = grid.header;
		header.tileWidth = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		header.tileHeight = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		header.blocksX = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		header.blocksY = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		header.blockCols = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		header.blockRows = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		header.attrCount = (short)ByteReader.readInt(data, offset, 1);
		offset++;
		
		// Skips five header bytes that the grid does not use.
		offset++;
		offset += 2;
		offset += 2;

		// Grid size in cells is blocks times cells per block, so 4 blocks of 10 columns give 40
		// columns.
		final int columns = grid.header.blocksX * grid.header.blockCols;
		final int rows = grid.header.blocksY * grid.header.blockRows;
		final int cellCount = columns * rows;
		
		grid.columns = (short)(grid.header.blockCols * grid.header.blocksX);
		grid.rows = (short)(grid.header.blockRows * grid.header.blocksY);
		
		grid.tileWidth = grid.header.tileWidth;
		grid.tileHeight = grid.header.tileHeight;
		
		grid.attrCount = grid.header.attrCount;
		
		grid.cells = new TileCell[cellCount];

		for (int i = 0; i < cellCount; i++)
		{
			TileCell cell;
			grid.cells[i] = new TileCell();
			cell = grid.cells[i];
			
			// Each cell takes 16 bytes: three layer ids, three sheet indexes, the tile type and
			// two skipped bytes, two bytes each.
			for (int j = 0; j < 3; j++)
			{
				cell.layerIds[j] = ByteReader.readInt(data, offset, 2);
				offset += 2;
			}
			
			for (int j = 0; j < 3; j++)
			{
				cell.sheetIndex[j] = ByteReader.readInt(data, offset, 2);
				offset += 2;
			}
			
			cell.tileType = ByteReader.readInt(data, offset, 2);
			offset += 2;
			offset += 2;
		}
		
		// Each attribute takes six bytes: x, y and type.
		grid.attrs = new TileAttr[grid.header.attrCount];
		for (int i = 0; i < grid.header.attrCount; i++)
		{
			grid.attrs[i] = new TileAttr();
			TileAttr attr = grid.attrs[i];
			attr.x = (short)ByteReader.readInt(data, offset, 2);
			offset += 2;
			
			attr.y = (short)ByteReader.readInt(data, offset, 2);
			offset += 2;
			
			attr.type = (short)ByteReader.readInt(data, offset, 2);
			offset += 2;
		}
		
		// Merge runs of consecutive tiles from the same sheet into blocks; every
		// covered cell keeps the remaining block width in bits 24-31 and the
		// remaining block height in bits 16-23 of its layer id.
		// Only layers 0 and 1 are merged. Layer 2 ids keep their upper 16 bits as read.
		for (int i = 0; i < 2; i++) 
		{
			for (int row = 0; row < grid.rows; ++row) 
			{
				for (int col = 0; col < grid.columns; ++col) 
				{
					TileCell cell;
					int tileId;
					int nextId;
					// Skips empty cells (0xffff) and ids with any bit above the low 16 set, which
					// includes every cell already inside a block started earlier.
					if (((tileId=(cell=grid.cells[row * grid.columns + col]).layerIds[i]) & ~0xffff) != 0 || tileId == 0xffff)  
					{
						continue;
					}
					int tileSheet=cell.sheetIndex[i] ;
					Sprite sheet;
					// With a 128-pixel-wide sheet and 16-pixel tiles, tilesPerRow is 8, so tileId
					// 13 sits at sheet column 5, row 1.
					int tilesPerRow=((sheet= imageLoader.load(grid.sheetIds[tileSheet], false)).width / grid.tileWidth);
					int tilesPerColumn=sheet.height / grid.tileHeight;
					int tileX=tileId % tilesPerRow;
					int tileY=tileId / tilesPerRow;
					int blockWidth=1;
					
					// Grows the block right while the next cell uses the same sheet, holds the
					// next id and the sheet row has tiles left; ids 5, 6, 7 give width 3.
					for (int nextCol = col+1; nextCol < grid.columns &&(tileX+blockWidth<tilesPerRow);nextCol++,blockWidth++)
					{
						if (((nextId=(cell=grid.cells[row * grid.columns + nextCol]).layerIds[i]) & ~0xffff) != 0 || nextId == 0xffff) 
						{
							break;
						}
						if(cell.sheetIndex[i]!=tileSheet)
						{
							break;
						}
						else if(nextId - tileId != blockWidth) 
						{
							break;
						}
					}
					
					int blockHeight=1;
					// Each extra row must continue one sheet row down. With tileId 5 and 8 tiles per
					// row, the next row must start with 13.
					for(int nextRow=row+1;nextRow<grid.rows&&tileY+blockHeight<tilesPerColumn;blockHeight++,nextRow++)
					{
						int dx;
						for(dx=0;dx<blockWidth;dx++)
						{
							if(((nextId=(cell=grid.cells[nextRow * grid.columns + col+dx]).layerIds[i]) & ~0xffff) != 0 || nextId == 0xffff) 
							{
								break;
							}
							if(cell.sheetIndex[i]!=tileSheet)
							{
								break;
							}
							else if(nextId - tileId != dx + blockHeight * tilesPerRow) 
							{
								break;
							}
						}
						// A row that does not match over the full width ends the block height
						// there.
						if(dx!=blockWidth) 
						{
							break;
						}
					}
					
					// For a 3x2 block the top-left cell gets width 3 and height 2, the cell right
					// of it width 2 and height 2, and the bottom-left cell width 3 and height 1.
					for(int blockRow=row;blockRow<row  + blockHeight;blockRow++ )
					{
						for(int blockCol=col;blockCol<col  + blockWidth;blockCol++ )
						{
							(cell=grid.cells[blockRow * grid.columns + blockCol ]).layerIds[i]|=(blockWidth-(blockCol-col))<<24;

							cell.layerIds[i]|=((blockHeight-(blockRow-row)))<<16;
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
		for (int k = 0; k < grid.sheetCount; k++)
		{
			imageLoader.release(grid.sheetIds[k]);
		}
		
		grid.sheetIds = null;
		grid.cells = null;
		grid.attrs = null;

		game.mapCache = null;
		painter.data = null;
	}
	
	/**
	 * Draws layer 0 of the tw by th cell window starting at cell (tx, ty) with its top-left at
	 * screen (x, y), each cell 16 pixels square; cells are indexed without bounds checks, so the
	 * window must lie inside the grid.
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
		int xx, yy, sx, sy, tilesPerRow, tileId, j, i, endX, endY, blockWidth, blockHeight;
		TileCell cell;
		Sprite sprite;
		
		endX = tx + tw;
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
			for (sx = tx, xx = 0; sx < endX; sx++, xx++)
			{
				// Skips cells already painted by a block that started above or left of them.
				if (covered[yy * tw + xx])
				{
					continue;
				}
				
				cell = grid.cells[sy * grid.columns + sx];
				// Top byte is remaining block width, next byte remaining height, low 16 bits the
				// tile id.
				blockWidth = (tileId = cell.layerIds[0]) >>> 24;
				blockHeight = tileId >> 16 & 0xff;
				tileId &= 0xffff;
				
				if (tileId != 0xffff)
				{
					sprite = imageLoader.load(grid.sheetIds[cell.sheetIndex[0]], true);
					// Source position assumes 16-pixel tiles: with a 128-pixel sheet, tileId 13 is
					// drawn from (80, 16).
					tilesPerRow = sprite.width >> 4;
					
					drawRegion(
							x + (xx << 4),
							y + (yy << 4), 
							blockWidth * 16, 
							blockHeight * 16, 
							sprite, 
							tileId % tilesPerRow << 4, 
							tileId / tilesPerRow << 4);
					
					// Marks the block's cells as covered, clipped to the window so the index stays
					// inside tw * th.
					for (i = yy; i < yy + blockHeight; i++)
					{
						if (i >= th)
						{
							break;
						}
						
						for (j = xx; j < xx + blockWidth; j++)
						{
							if (j >= tw)
							{
								break;
							}
							
							covered[i * tw + j] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Same as drawFirstLayer but for layer 1 ids and sheet indexes; covered is reset first, so the
	 * layers never share skip state.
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
		int xx,yy,tileId,sx,sy,tilesPerRow,i,j,endX,endY,blockWidth,blockHeight;
		TileCell cell;
		Sprite sprite;
		
		endX = tx + tw;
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
			for (sx = tx, xx = 0; sx < endX; sx++, xx++)
			{
				if (covered[yy * tw + xx])
				{
					continue;
				}
				
				cell = grid.cells[sy * grid.columns + sx];
				blockWidth = (tileId = cell.layerIds[1]) >>> 24;
				blockHeight = tileId >> 16 & 0xff;
				tileId &= 0xffff;
				
				if (tileId != 0xffff)
				{
					sprite = imageLoader.load(grid.sheetIds[cell.sheetIndex[1]], true);
					tilesPerRow = sprite.width >> 4;
					
					drawRegion(
							x + (xx << 4),
							y + (yy << 4), 
							blockWidth * 16, 
							blockHeight * 16, 
							sprite, 
							tileId % tilesPerRow << 4, 
							tileId / tilesPerRow << 4);
					
					for (i = yy; i < yy + blockHeight; i++)
					{
						if (i >= th)
						{
							break;
						}
						
						for (j = xx; j < xx + blockWidth; j++)
						{
							if (j >= tw)
							{
								break;
							}
							
							covered[i * tw + j] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns 1 for any cell outside the grid, 0 for a null cell, and otherwise its tileType;
	 * column -1 or column columns gives 1.
	 */
	public static short getTile(TileGrid grid, int col, int row)
	{
		if (col < 0 || col > grid.columns - 1)
		{
			return 1;
		}
		
		if (row < 0 || row > grid.rows - 1)
		{
			return 1;
		}
		
		TileCell cell;
		if ((cell = grid.cells[row * grid.columns + col]) == null)
		{
			return 0;
		}
		
		return (short)cell.tileType;
	}

	/**
	 * Bounds stop at the top-left pixel of the last cell, so with 16-pixel tiles and 10 columns x
	 * 144 is accepted but 145 returns 1.
	 */
	public static short getTileAtPixel(TileGrid grid, int x, int y)
	{
		if (x < 0 || x > (grid.columns - 1) * grid.tileWidth)
		{
			return 1;
		}
		
		if (y < 0 || y > (grid.rows - 1) * grid.tileHeight)
		{
			return 1;
		}
		
		// Pixel to cell, so x 40 with 16-pixel tiles is column 2.
		x /= grid.tileWidth;
		y /= grid.tileHeight;
		
		TileCell cell;
		if ((cell = grid.cells[y * grid.columns + x]) == null)
		{
			return 0;
		}
		
		return (short)cell.tileType;
	}
	
	/**
	 * Clips the source to the sprite and the destination to a 240x320 area.
	 */
	private void drawRegion(
			int x,
			int y,
			int w,
			int h,
			Sprite sprite,
			int srcX,
			int srcY)
	{
		if (sprite == null)
		{
			return;
		}
		
		// Clips the source to the sprite: a negative srcX shrinks w and starts at 0, and any part
		// past the sprite edge is cut.
		if (srcX < 0)
		{
			w += srcX;
			srcX = 0;
		}
		
		if (srcY < 0)
		{
			h += srcY;
			srcY = 0;
		}
		
		if (srcX + w > sprite.width)
		{
			w = sprite.width - srcX;
		}
		
		if (srcY + h > sprite.height)
		{
			h = sprite.height - srcY;
		}
		
		int destX = x;
		int destY = y;
		int visibleW = w;
		int visibleH = h;

		// Clips the destination to 240x320; visibleW and visibleH are what remain on screen.
		if (x < 0)
		{
			visibleW += x;
			destX = 0;
		}
		
		if (destX + visibleW > 240)
		{
			visibleW = 240 - destX;
		}
		
		if (y < 0)
		{
			visibleH += y;
			destY = 0;
		}
		
		if (destY + visibleH > 320)
		{
			visibleH = 320 - destY;
		}

		// Nothing is drawn when the region lies fully off screen or off the sprite.
		if (visibleW <= 0 || visibleH <= 0)
		{
			return;
		}
		
		// Moves the source start by the amount cut off at the left. With x = -5 and w = 32, 27 px
		// are drawn from srcX + 5 at 0.
		if (w != visibleW && x < 0)
		{
			srcX -= x;
		}
		
		if (h != visibleH && y < 0)
		{
			srcY -= y;
		}
		
		game.graphics.drawRegion(sprite.image, srcX, srcY, visibleW, visibleH, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
	}
}
