package velmevio;

final class Record
{
	byte group;
	short layer, ticks, layerTicks;
	byte nextGroup;
	
	final void reset() 
	{
		group = 0;
		layer = 0;
		ticks = 0;
		layerTicks = 0;
		nextGroup = 0;
	}
	
	/**
	 * Writes five bytes and returns the offset after them. layer, ticks and layerTicks keep only their
	 * low byte.
	 */
	final int writeTo(byte[] dest, int offset) 
	{
		dest[offset++] = group;
		dest[offset++] = (byte)layer;
		dest[offset++] = (byte)ticks;
		dest[offset++] = (byte)layerTicks;
		dest[offset++] = nextGroup;
		return offset;
	}
	
	/**
	 * Reads the five-byte layout writeTo produces and returns the next offset.
	 */
	final int readFrom(byte[] array, int offset) 
	{
		group = (byte)ByteReader.readInt(array, offset, 1);
		offset++;
		layer = (short)ByteReader.readInt(array, offset, 1);
		offset++;
		ticks = (short)ByteReader.readInt(array, offset, 1);
		offset++;
		layerTicks = (short)ByteReader.readInt(array, offset, 1);
		offset++;
		nextGroup = (byte)ByteReader.readInt(array, offset, 1);
		offset++;
		return offset;
	}
}
