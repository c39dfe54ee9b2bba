package velmevio;

/**
 * Element with speaker, line index, choices and text; choices and text start null.
 */
final class Dialog extends Element
{
	int speakerId;
	int lineIndex;
	
	int[] choices;
	
	String text;
}
