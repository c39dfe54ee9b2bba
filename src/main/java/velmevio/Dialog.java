package velmevio;

/**
 * Element with opcode, operand count, operands and text; args and text start null.
 */
final class Dialog extends Element
{
	int opcode;
	int argCount;
	
	int[] args;
	
	String text;
}
