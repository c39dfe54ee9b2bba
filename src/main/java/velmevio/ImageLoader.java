package velmevio;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Images by id, read from "/r/img2/<id>.png" on first use and cached in the pool: indexTable[id]
 * is the channel holding the image (-1 none), a channel in use has inUse set, count is the free count.
 */
final class ImageLoader {

    ChannelPool pool = new ChannelPool();

    ImageLoader() {
        clear();
    }

    /** The image with this id, loaded now if it is not cached. */
    Sprite load(int id, boolean keep) {
        int slot = pool.indexTable[id];
        if (slot >= 0 && pool.channels[slot].inUse && pool.channels[slot].index == id)
            return pool.channels[slot].image;
        slot = 0;
        while (pool.channels[slot].inUse)
            ++slot;
        Frame frame = pool.channels[slot];
        try {
            frame.image.image = Image.createImage("/r/img2/" + id + ".png");
            frame.image.width = frame.image.image.getWidth();
            frame.image.height = frame.image.image.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }
        frame.inUse = true;
        frame.index = id;
        pool.indexTable[id] = (short) slot;
        --pool.count;
        return frame.image;
    }

    void release(int id) {
        int slot = pool.indexTable[id];
        if (slot < 0)
            return;
        pool.channels[slot].inUse = false;
        pool.channels[slot].image.image = null;
        pool.indexTable[id] = -1;
        ++pool.count;
    }

    /** Releases every image. */
    void clear() {
        for (int i = 0; i < 512; i++) {
            pool.channels[i].inUse = false;
            pool.channels[i].image.image = null;
        }
        for (int i = 0; i < 324; i++)
            pool.indexTable[i] = -1;
        pool.count = 512;
    }
}
