package velmevio;

/**
 * A ready flag and mode plus a Record created per instance.
 */
final class Buffer
{
	boolean ready;
	byte mode;
	Record state;

	Buffer()
	{
		state = new Record();
	}
}
