package velmevio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Big-endian byte helpers and the resource and record loaders. Layout:
 * data tables "/r/data/<id>.bin", scripts "/r/script/<stage>.bin", maps "/r/map/<x>_<y>.bin",
 * sprite sets "/r/spr/<name>_<index>.bin"; saves are RecordStore "rec<n>", record id 1.
 */
final class ByteReader {

    /** len bytes big-endian; 1 and 2 bytes come back unsigned. */
    static int readInt(byte[] data, int offset, int len) {
        int v = len == 4 ? data[offset] : data[offset] & 255;
        for (int i = 1; i < len; i++)
            v = (v << 8) | (data[offset + i] & 255);
        return v;
    }

    /** len bytes of UTF-8, up to the first NUL. */
    static String readString(byte[] data, int offset, int len) {
        int end = offset;
        while (end < offset + len && data[end] != 0)
            ++end;
        try {
            return new String(data, offset, end - offset, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, end - offset);
        }
    }

    /** Writes v as 4 bytes; returns the offset after them. */
    static int writeInt(byte[] data, int offset, int v) {
        data[offset] = (byte) (v >> 24);
        data[offset + 1] = (byte) (v >> 16);
        data[offset + 2] = (byte) (v >> 8);
        data[offset + 3] = (byte) v;
        return offset + 4;
    }

    /** Writes v as 2 bytes; returns the offset after them. */
    static int writeShort(byte[] data, int offset, int v) {
        data[offset] = (byte) (v >> 8);
        data[offset + 1] = (byte) v;
        return offset + 2;
    }

    /** Sprite set name_index, or null. */
    static byte[] load(String name, int index) {
        return read("/r/spr/" + name + "_" + index + ".bin");
    }

    /** Script of a stage, or null. */
    byte[] load(int id) {
        return read("/r/script/" + id + ".bin");
    }

    /** Data table id, or null. */
    byte[] readBlock(int id) {
        return read("/r/data/" + id + ".bin");
    }

    byte[] readMap(int x, int y) {
        return read("/r/map/" + x + "_" + y + ".bin");
    }

    /** Saved record n, or null when there is none. */
    byte[] readRecord(int n) {
        try {
            RecordStore store = RecordStore.openRecordStore("rec" + n, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    void writeRecord(int n, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("rec" + n, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private static byte[] read(String path) {
        InputStream in = ByteReader.class.getResourceAsStream(path);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
