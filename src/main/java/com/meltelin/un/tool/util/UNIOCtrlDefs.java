/*
 * Builds and parses the fixed-size payloads of camera commands. Builders start from a zeroed
 * little-endian buffer of the command's total size and write integers and text fields in order, so
 * any byte not written stays zero. Parsers first copy the reply into a buffer of the expected
 * size, so a short or null reply reads as zeros instead of throwing.
 */
package com.meltelin.un.tool.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Payloads of the camera commands. Integers are little-endian; strings are UTF-8 bytes in a fixed
 * field padded with NUL (at most field length - 1 bytes are kept). Short or null data reads as
 * zeros.
 */
public class UNIOCtrlDefs {

    private static ByteBuffer wrap(byte[] data, int size) {
        // The buffer is always size bytes: longer data is cut, and shorter or null data leaves
        // trailing zeros. For example, bytes 01 02 with size 4 read back as the int 513.
        byte[] buf = new byte[size];
        if (data != null) {
            System.arraycopy(data, 0, buf, 0, Math.min(size, data.length));
        }
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] field(byte[] data, int offset, int length) {
        byte[] buf = new byte[length];
        // An offset at or past the end gives all zeros instead of an exception.
        if (data != null && data.length > offset) {
            System.arraycopy(data, offset, buf, 0, Math.min(length, data.length - offset));
        }
        return buf;
    }

    private static void putField(ByteBuffer buf, byte[] value, int length) {
        byte[] f = new byte[length];
        if (value != null) {
            // Copying at most length - 1 bytes keeps the last byte NUL; for example, a 300-byte
            // path in a 256-byte field keeps 255 bytes, then one NUL.
            System.arraycopy(value, 0, f, 0, Math.min(length - 1, value.length));
        }
        // put writes the whole field at the buffer's position and moves the position on by length,
        // which is how ip lands at offset 0 and port at offset 64.
        buf.put(f);
    }

    /** A payload that is one text field of the given length. */
    private static byte[] textContent(byte[] value, int length) {
        // wrap with null gives a zeroed buffer of exactly length bytes, which the single field
        // then fills.
        ByteBuffer buf = wrap(null, length);
        putField(buf, value, length);
        return buf.array();
    }

    /** int value: the setting value or 1 for a plain command. */
    public static class AW_cdr_set_cmd {
        public static byte[] combindContent(int value) {
            // For example, value 1 gives the bytes 01 00 00 00.
            return wrap(null, getTotalSize()).putInt(value).array();
        }

        public static int getTotalSize() {
            return 4;
        }
    }

    /** year, month (1-12), day, hour (0-23), minute, second. */
    public static class AW_cdr_set_time {
        public static byte[] combindContent(int year, int month, int day, int hour, int minute, int second) {
            // Six 4-byte ints fill the 24 bytes in this order; the values get no range check.
            return wrap(null, getTotalSize()).putInt(year).putInt(month).putInt(day).putInt(hour)
                    .putInt(minute).putInt(second).array();
        }

        public static int getTotalSize() {
            return 24;
        }
    }

    /** char url[256]: the file's path in the request, its URL in the reply. */
    public static class AW_cdr_file_trans {
        public byte[] url;

        public AW_cdr_file_trans(byte[] data) {
            // The NUL padding stays in the array, so the text ends at the first zero byte.
            url = field(data, 0, getTotalSize());
        }

        public static byte[] combindContent(byte[] location) {
            return textContent(location, getTotalSize());
        }

        public static int getTotalSize() {
            return 256;
        }
    }

    /** char path[256]: the video's path in the request, its thumbnail's path in the reply. */
    public static class AW_cdr_get_thumbnail {
        public byte[] path;

        public AW_cdr_get_thumbnail(byte[] data) {
            path = field(data, 0, getTotalSize());
        }

        public static byte[] combindContent(byte[] path) {
            return textContent(path, getTotalSize());
        }

        public static int getTotalSize() {
            return 256;
        }
    }

    /** char path[256]: the file to delete. */
    public static class AW_cdr_handle_file {
        public static byte[] combindContent(byte[] path) {
            return textContent(path, getTotalSize());
        }

        public static int getTotalSize() {
            return 256;
        }
    }

    /** char ip[64]; char port[16]: where the camera fetches the firmware from. */
    public static class AW_cdr_ota_adress {
        public static byte[] combindContent(byte[] ip, byte[] port) {
            ByteBuffer buf = wrap(null, getTotalSize());
            putField(buf, ip, 64);
            putField(buf, port, 16);
            // The two fields sit back to back: ip in bytes 0-63 and port in bytes 64-79.
            return buf.array();
        }

        public static int getTotalSize() {
            return 80;
        }
    }

    /** char pwd[64]: the camera's new Wi-Fi password (command 41026, answer 41027). */
    public static class AW_cdr_wifi_pwd {
        public static byte[] combindContent(byte[] pwd) {
            return textContent(pwd, getTotalSize());
        }

        public static int getTotalSize() {
            return 64;
        }
    }

    /** int value: 0 success, anything else failure. */
    public static class AW_cdr_cmd_resp {
        public int value;

        public AW_cdr_cmd_resp(byte[] data) {
            // A reply shorter than 4 bytes is read with zero high bytes, and an empty or null
            // reply gives 0.
            value = wrap(data, 4).getInt();
        }
    }

    /** long remain; long total: in MiB; total 0 means no card. */
    public static class AW_cdr_tf_capacity {
        public long remain;
        public long total;

        public AW_cdr_tf_capacity(byte[] data) {
            // Bytes 0-7 hold remain and bytes 8-15 hold total, each as a little-endian long.
            ByteBuffer buf = wrap(data, 16);
            remain = buf.getLong();
            total = buf.getLong();
        }

        @Override
        public String toString() {
            return "AW_cdr_tf_capacity [remain=" + remain + ", total=" + total + "]";
        }
    }

    /**
     * int currentIndex; int totalCnt; char filelist[]: one part of the list "path:size;...", cut
     * only after a ';'.
     */
    public static class AW_cdr_get_file_list {
        public int currentIndex;
        public int totalCnt;
        public byte[] filelist;

        public AW_cdr_get_file_list(byte[] data) {
            ByteBuffer buf = wrap(data, 8);
            currentIndex = buf.getInt();
            totalCnt = buf.getInt();
            // Everything after the 8-byte header is list text, at whatever length arrived; a reply
            // of 8 bytes or fewer gives an empty list.
            filelist = data != null && data.length > 8 ? Arrays.copyOfRange(data, 8, data.length) : new byte[0];
        }

        @Override
        public String toString() {
            return "AW_cdr_get_file_list [currentIndex=" + currentIndex + ", totalCnt=" + totalCnt
                    + ", length=" + filelist.length + "]";
        }
    }
}
