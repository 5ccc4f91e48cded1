/*
 * Holds one outgoing camera command: the session id, the command type and a payload whose length
 * is set by size, not by the array. Each getData call builds a new array, so a caller may change
 * the result freely.
 */
package com.meltelin.un.tool.domain;

import java.util.Arrays;

/**
 * A command from the app to the camera: session id, command type and the first size bytes of data
 * as payload (data may be null when size is 0).
 */
public class IOCtrlMessage {

    private int deviceId;
    private int ioCtrlType;
    private byte[] data;
    private int size;

    public IOCtrlMessage(int deviceId, int ioCtrlType, byte[] data, int size) {
        this.deviceId = deviceId;
        this.ioCtrlType = ioCtrlType;
        this.data = data;
        this.size = size;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getIOCtrlType() {
        return ioCtrlType;
    }

    /**
     * The payload: data cut or padded with zeros to size bytes.
     */
    public byte[] getData() {
        if (data == null) {
            // A negative size counts as 0, so the result is never null; for example, size 4 with
            // null data gives four zero bytes.
            return new byte[Math.max(size, 0)];
        }
        // copyOf cuts a longer array and pads a shorter one; for example, 2 bytes of data with
        // size 4 give those 2 bytes followed by two zeros.
        return Arrays.copyOf(data, Math.max(size, 0));
    }

    @Override
    public String toString() {
        return "IOCtrlMessage [deviceId=" + deviceId + ", type=" + ioCtrlType + ", size=" + size + "]";
    }
}
