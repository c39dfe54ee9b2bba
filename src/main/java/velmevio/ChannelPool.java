/*
 * Preallocates 512 Frame objects, each marked not in use, and a 324-entry short index table.
 */
package velmevio;

final class ChannelPool {

    int count;
    Frame[] channels;
    short[] indexTable;

    public ChannelPool() {
        this.channels = new Frame[512];
        this.indexTable = new short[324];
        for (int i = 0; i < 512; i++) {
            this.channels[i] = new Frame();
            this.channels[i].inUse = false;
        }
    }
}
