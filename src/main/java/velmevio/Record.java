package velmevio;

final class Record
{
	byte kind;
	short count, max, min;
	byte flag;
	
	final void reset() 
	{
		kind = 0;
		count = 0;
		max = 0;
		min = 0;
		flag = 0;
	}
	
	/**
	 * Writes five bytes and returns the offset after them. count, max and min keep only their low
	 * byte.
	 */
	final int writeTo(byte[] dest, int offset) 
	{
		dest[offset++] = kind;
		dest[offset++] = (byte)count;
		dest[offset++] = (byte)max;
		dest[offset++] = (byte)min;
		dest[offset++] = flag;
		return offset;
	}
	
	/**
	 * Reads the five-byte layout writeTo produces and returns the next offset.
	 */
	final int readFrom(byte[] array, int offset) 
	{
		kind = (byte)ByteReader.readInt(array, offset, 1);
		offset++;
		count = (short)ByteReader.readInt(array, offset, 1);
		offset++;
		max = (short)ByteReader.readInt(array, offset, 1);
		offset++;
		min = (short)ByteReader.readInt(array, offset, 1);
		offset++;
		flag = (byte)ByteReader.readInt(array, offset, 1);
		offset++;
		return offset;
	}
}
