/*
 * An array of Layer items with a short count; items starts null.
 */
package velmevio;

final class Group
{
	Layer[] items;
	
	short count;
}
