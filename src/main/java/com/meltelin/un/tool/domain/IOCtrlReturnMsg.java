/*
 * Holds one incoming camera frame as its type and its payload bytes.
 */
package com.meltelin.un.tool.domain;

/**
 * A frame from the camera: its type and raw payload (never null).
 */
public class IOCtrlReturnMsg {

    private int ioCtrlType;
    private byte[] data;

    public IOCtrlReturnMsg(int ioCtrlType, byte[] data) {
        this.ioCtrlType = ioCtrlType;
        // Swapping null for an empty array lets getData callers and toString use data.length
        // without a null check.
        this.data = data == null ? new byte[0] : data;
    }

    public int getIOCTRLType() {
        return ioCtrlType;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "IOCtrlReturnMsg [type=" + ioCtrlType + ", size=" + data.length + "]";
    }
}
