package velmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: what drawing a stage's sprites rests on: a sprite pack holding an image of more than 768
 * bytes loads, and a part partly off the screen's left edge is blended (added) over the screen in
 * place.
 */
public class DrawTest extends Harness {

	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	@Test
	public void aPackWithAnImageOver768BytesLoads() throws Exception {
		byte[] pack = new byte[1 + 4 + 1000 + 1]; // one image (id 0, 1000 bytes), then no groups
		pack[0] = 1;
		ByteReader.writeShort(pack, 3, 1000);
		resource("/r/spr/big_0.bin", pack);
		BattleInfo info = new BattleInfo();
		app.spriteRenderer.loadSprite("big", 0, info);
		assertTrue(info.loaded);
	}

	/** A 16 x 1 part, green in its columns 8-11 and clear (magenta) elsewhere, drawn at x -8 over red columns 0-7 and blue 8-15. */
	@Test
	public void aPartOffTheLeftEdgeIsBlendedInPlace() throws Exception {
		int red = 0xFF0000, blue = 0x0000FF, yellow = 0xFFFF00;
		int[] pixels = new int[16];
		for (int i = 0; i < 16; i++)
			pixels[i] = i >= 8 && i < 12 ? 0xFF00FF00 : 0xFFFF00FF;
		Sprite part = new Sprite();
		part.image = Image.createRGBImage(pixels, 16, 1, true);
		part.width = 16;
		part.height = 1;
		int[] screen = new int[16];
		betweenFrames(() -> {
			app.painter.fillRect(0, 0, 8, 1, red);
			app.painter.fillRect(8, 0, 8, 1, blue);
			app.screenRenderer.drawTiledImage(-8, 0, 16, 1, part, 0, 0, 16, 1, 0, 32, 0);
			int[] read = app.readPixels(0, 0, 16, 1);
			for (int i = 0; i < 16; i++)
				screen[i] = read[i] & 0xFFFFFF;
		});
		assertArrayEquals("green added to red in columns 0-3, the rest as it was",
				new int[] { yellow, yellow, yellow, yellow, red, red, red, red, blue, blue, blue, blue, blue, blue, blue, blue }, screen);
	}
}
