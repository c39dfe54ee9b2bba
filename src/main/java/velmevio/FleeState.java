package velmevio;

/** Out-parameter of a collision query: the element that was hit. */
final class FleeState
{
	Element found;

	FleeState(Element found)
	{
		this.found = found;
	}
}
