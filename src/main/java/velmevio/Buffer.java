package velmevio;

/**
 * A shown flag and emoteId plus a Record created per instance.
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
