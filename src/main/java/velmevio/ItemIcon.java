/*
 * Pair of LCDUI images named image and mask, with no behaviour.
 */
package velmevio;

import javax.microedition.lcdui.Image;

final class ItemIcon
{
	Image image, mask;
}
