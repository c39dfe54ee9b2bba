package velmevio;

/**
 * A ready flag and mode plus a Record created per instance.
 */
final class Buffer
{
	boolean shown;
	byte emoteId;
	Record anim;

	Buffer()
	{
		anim = new Record();
	}
}
