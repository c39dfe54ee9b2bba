package velmevio;

import javax.microedition.lcdui.Graphics;

/**
 * Draws on App's back buffer. Flag bits: 32 alpha (0..32), 64 additive, 2048 mirror, 4096 flip,
 * 8192 rotate 180; 16, 256 and 0x10000000 tint (the colour comes in mode).
 */
final class Painter {

    private Graphics graphics;

    /** Pixel scratch buffer of allocPixels, dropped after loads. */
    int[] data;

    /** Tint applied to every draw while non-zero. */
    private int tint;

    /** Frames left of the screen flash and its strength out of 32, drawn over each by App.endFrame. */
    int flashCount, flashStrength;

    Painter() {
        graphics = App.instance.graphics;
    }

    int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /** Blends src over dst: additive with flag 64, else by alpha/32. */
    static int blend(int src, int dst, int mode, int alpha, int flags) {
        int sr = (src >> 16) & 255, sg = (src >> 8) & 255, sb = src & 255;
        int dr = (dst >> 16) & 255, dg = (dst >> 8) & 255, db = dst & 255;
        if ((flags & 64) != 0) {
            dr = Math.min(255, dr + (sr * alpha >> 5));
            dg = Math.min(255, dg + (sg * alpha >> 5));
            db = Math.min(255, db + (sb * alpha >> 5));
        } else {
            dr += (sr - dr) * alpha >> 5;
            dg += (sg - dg) * alpha >> 5;
            db += (sb - db) * alpha >> 5;
        }
        return (dr << 16) | (dg << 8) | db;
    }

    int[] allocPixels(int n) {
        if (data == null || data.length < n)
            data = new int[n];
        return data;
    }

    /** Draws the w x h region at srcX, srcY of sprite at x, y (ScreenRenderer's "srcW, srcH, transform" are mode, alpha, flags). */
    void drawImage(int x, int y, int w, int h, Sprite sprite, int srcX, int srcY, int mode, int alpha, int flags) {
        boolean tinted = (flags & (16 | 256 | 0x10000000)) != 0 || tint != 0;
        boolean faded = (flags & 32) != 0 && alpha < 32;
        if (!tinted && !faded) {
            graphics.drawRegion(sprite.image, srcX, srcY, w, h, transform(flags), x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int[] px = new int[w * h];
        sprite.image.getRGB(px, 0, w, srcX, srcY, w, h);
        int color = (flags & (16 | 256 | 0x10000000)) != 0 ? mode : tint;
        int[] out = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int p = px[j * w + i];
                int a = p >>> 24;
                if (faded)
                    a = a * alpha >> 5;
                if (tinted)
                    p = blend(color, p, 0, 16, 0);
                int ti = (flags & 2048) != 0 ^ (flags & 8192) != 0 ? w - 1 - i : i;
                int tj = (flags & 4096) != 0 ^ (flags & 8192) != 0 ? h - 1 - j : j;
                out[tj * w + ti] = (a << 24) | (p & 0xFFFFFF);
            }
        }
        // The emulator's drawRGB throws for pixels off the 240 x 320 buffer, so only the part on it is drawn.
        int cx = Math.max(0, -(x + graphics.getTranslateX())), cy = Math.max(0, -(y + graphics.getTranslateY()));
        int cw = Math.min(w, 240 - x - graphics.getTranslateX()) - cx, ch = Math.min(h, 320 - y - graphics.getTranslateY()) - cy;
        if (cw > 0 && ch > 0)
            graphics.drawRGB(out, cy * w + cx, w, x + cx, y + cy, cw, ch, true);
    }

    void drawSprite(int x, int y, int w, int h, Sprite sprite, int srcX, int srcY, int flags) {
        drawImage(x, y, w, h, sprite, srcX, srcY, 0, 32, flags);
    }

    /** Draws the w x h cell scaled by scale. */
    void drawSpriteCell(int x, int y, int w, int h, Sprite sprite, int srcX, int srcY, int scale, int mode, int alpha, int flags) {
        if (scale == 1) {
            drawImage(x, y, w, h, sprite, srcX, srcY, mode, alpha, flags);
            return;
        }
        int[] px = new int[w * h];
        sprite.image.getRGB(px, 0, w, srcX, srcY, w, h);
        int[] out = new int[w * scale * h * scale];
        for (int j = 0; j < h * scale; j++)
            for (int i = 0; i < w * scale; i++)
                out[j * w * scale + i] = px[(j / scale) * w + i / scale];
        graphics.drawRGB(out, 0, w * scale, x, y, w * scale, h * scale, true);
    }

    void fillRect(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    void drawRect(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.drawRect(x, y, w, h);
    }

    void drawLine(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
    }

    /** Fills the rect with color at opacity alpha/max. */
    void blendRect(int x, int y, int w, int h, int color, int alpha, int max) {
        if (w <= 0 || h <= 0)
            return;
        int a = alpha >= max ? 255 : 255 * alpha / max;
        int[] px = new int[w * h];
        int argb = (a << 24) | (color & 0xFFFFFF);
        for (int i = 0; i < px.length; i++)
            px[i] = argb;
        graphics.drawRGB(px, 0, w, x, y, w, h, true);
    }

    void drawString(int x, int y, String text, int color) {
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Black outline, then the text. */
    void drawStringOutlined(int x, int y, String text, int color) {
        graphics.setColor(0);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        drawString(x, y, text, color);
    }

    /** Full-screen clip, untranslated. */
    void reset() {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, 240, 320);
    }

    void clear() {
        fillRect(0, 0, 240, 320, 0);
    }

    void setTint(int color) {
        tint = color;
    }

    void resetTint() {
        tint = 0;
    }

    void fillWhite() {
        fillRect(0, 0, 240, 320, 0xFFFFFF);
    }

    /** Screen flash request: the next count frames end under white at strength / 32. */
    void flash(int count, int strength) {
        flashCount = count;
        flashStrength = strength;
    }

    /** Sprite transform: 0 none, 1 mirror+rot180 (vertical flip), 2 mirror, 3 rot180. */
    private static int transform(int flags) {
        boolean h = (flags & 2048) != 0 ^ (flags & 8192) != 0;
        boolean v = (flags & 4096) != 0 ^ (flags & 8192) != 0;
        return h ? (v ? 3 : 2) : (v ? 1 : 0);
    }
}
