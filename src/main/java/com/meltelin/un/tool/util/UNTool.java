/*
 * Keeps one TCP control link to the camera and runs daemon threads over it: one writer that drains
 * the send queue in order, and one reader per connection that parses frames and hands them on.
 * Every public call goes through queue(), which starts the writer once. The writer connects on
 * demand, and every new connection begins by sending a search. The reader updates CCGlobal.device
 * from search and configuration replies before the listener sees them, then queues a request for
 * all settings after a search reply. Socket and stream are shared under lock, so close() from any
 * thread drops only the link it means.
 */
package com.meltelin.un.tool.util;

import com.lorrinia.sport.model2.DeviceInfo;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The control link to the camera: one TCP connection to CCGlobal.DEVICE_ADDRESS. Commands are sent
 * in order from a queue; every frame of the camera goes to the one registered listener, on the
 * link's reader thread.
 * <p>
 * Frame, both ways: char magic[4] = "UNIO"; int32 type; int32 sid; int32 size; byte payload[size]
 * (little-endian). Besides the camera commands: SEARCH (int32 previous sid, 0 for none),
 * SEARCH_RESP (int32 sid; char uid[64]; char ssid[64]; char firmware[32]) and DISCONNECT.
 */
public class UNTool {

    private static final String TAG = "UNTool";

    private static final int SEARCH = 30001;
    /** The camera answered a search; CCGlobal.device is filled before the listener gets it. */
    public static final int SEARCH_RESP = 30002;
    private static final int DISCONNECT = 30003;

    private static final byte[] MAGIC = {'U', 'N', 'I', 'O'};
    /**
     * Upper bound for a received payload; a header that declares more ends the link instead of
     * allocating that much.
     */
    private static final int MAX_PAYLOAD = 65536;
    /**
     * Milliseconds, passed to Socket.connect.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    public interface UNToolCallbackListener {
        void handleUNToolCallback(IOCtrlReturnMsg msg);
    }

    private static UNTool instance;

    /**
     * volatile because it is set on the caller's thread and read for every frame on the reader
     * thread.
     */
    private volatile UNToolCallbackListener listener;
    /**
     * Unbounded, so queue() never blocks; only the writer thread takes from it.
     */
    private final LinkedBlockingQueue<IOCtrlMessage> sendQueue = new LinkedBlockingQueue<IOCtrlMessage>();
    /**
     * Created once under queue()'s synchronized; it then runs for the life of the process, since
     * only an interrupt ends writeLoop.
     */
    private Thread writer;
    /**
     * Guards socket and out, which the writer, the reader and onConnectState's caller all read or
     * replace.
     */
    private final Object lock = new Object();
    /**
     * Non-null exactly while a link is open; isConnected() tests only this field.
     */
    private Socket socket;
    private OutputStream out;

    private UNTool() {
    }

    /**
     * synchronized so two first calls cannot create two instances.
     */
    public static synchronized UNTool getInstance() {
        if (instance == null) {
            instance = new UNTool();
        }
        return instance;
    }

    /** One listener; the last one set wins, null clears it. */
    public void setCallbackListener(UNToolCallbackListener listener) {
        this.listener = listener;
    }

    /** Queues the command; the link is opened first when it is down. */
    public void sendIOCtrlMsg(IOCtrlMessage msg) {
        // A null command is logged and dropped, never queued.
        if (msg == null) {
            UNLog.debug_print(3, TAG, "sendIOCtrlMsg() msg == null");
            return;
        }
        queue(msg);
    }

    /** Looks for the camera: opens the link if needed and asks the camera who it is. */
    public void sendSearchDevice() {
        queue(searchMessage());
    }

    /** Says goodbye to the camera and closes the link. */
    public void sendDisConnectDevice(int deviceId) {
        queue(new IOCtrlMessage(deviceId, DISCONNECT, null, 0));
    }

    /** From CCGlobal.sendConnectState: 0 closes the link, 1 opens it again if it is down. */
    void onConnectState(int state) {
        // Closes at once, bypassing the queue; commands already queued still reopen a link when
        // the writer reaches them.
        if (state == 0) {
            close(null);
        } else if (CCGlobal.device != null && !isConnected()) {
            sendSearchDevice();
        }
    }

    private boolean isConnected() {
        synchronized (lock) {
            return socket != null;
        }
    }

    private IOCtrlMessage searchMessage() {
        DeviceInfo dev = CCGlobal.device;
        // The previous sid is 0 before any camera is found, which is the SEARCH payload's value
        // for none.
        int prevSid = dev == null ? 0 : dev.getSid();
        return new IOCtrlMessage(prevSid, SEARCH, UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(prevSid),
                UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
    }

    /**
     * synchronized so two callers cannot both see writer == null and start two writers; the
     * message is added first, so a new writer finds it at once.
     */
    private synchronized void queue(IOCtrlMessage msg) {
        sendQueue.add(msg);
        if (writer == null) {
            writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeLoop();
                }
            }, "UNTool-writer");
            writer.setDaemon(true);
            writer.start();
        }
    }

    private void writeLoop() {
        while (true) {
            IOCtrlMessage msg;
            try {
                // Blocks until a message arrives.
                msg = sendQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            int type = msg.getIOCtrlType();
            // A disconnect with no link is skipped, so it never opens a link just to close it.
            if (type == DISCONNECT && !isConnected()) {
                continue;
            }
            try {
                if (!isConnected()) {
                    connect();
                    // A new link always starts with a search, so a search is not sent twice.
                    if (type == SEARCH) {
                        continue;
                    }
                }
                // The message's device id goes out as the frame's sid.
                writeFrame(type, msg.getDeviceId(), msg.getData());
                // The link is closed right after the goodbye is flushed; when the reader then
                // ends, its close(s) finds socket no longer matching and does nothing.
                if (type == DISCONNECT) {
                    close(null);
                }
            } catch (IOException e) {
                UNLog.debug_print(3, TAG, "send type " + type + " failed, dropped: " + e);
                close(null);
            }
        }
    }

    private void connect() throws IOException {
        UNLog.debug_print(0, TAG, "connect() " + CCGlobal.DEVICE_ADDRESS);
        // The socket is published under lock only after connect succeeds, so a failed connect
        // leaves the link down.
        final Socket s = new Socket();
        s.connect(CCGlobal.getDeviceSocketAddress(), CONNECT_TIMEOUT);
        // Turns off Nagle's algorithm so small command frames go out at once.
        s.setTcpNoDelay(true);
        synchronized (lock) {
            socket = s;
            out = new BufferedOutputStream(s.getOutputStream());
        }
        // One reader per connection, bound to this s, so when it ends it closes only its own link.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(s);
            }
        }, "UNTool-reader");
        reader.setDaemon(true);
        reader.start();
        // Every new link first asks who the camera is; writeLoop relies on this to skip a queued
        // SEARCH.
        IOCtrlMessage search = searchMessage();
        writeFrame(SEARCH, search.getDeviceId(), search.getData());
    }

    private void writeFrame(int type, int sid, byte[] payload) throws IOException {
        // Header is 16 bytes, the 4 magic bytes plus three int32, so an 8-byte payload gives a
        // 24-byte frame.
        ByteBuffer frame = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(MAGIC).putInt(type).putInt(sid).putInt(payload.length).put(payload);
        // The frame is written and flushed under lock, so close() cannot null out or swap the
        // stream halfway through.
        synchronized (lock) {
            if (out == null) {
                throw new IOException("not connected");
            }
            out.write(frame.array());
            out.flush();
        }
        UNLog.debug_print(0, TAG, "sent type " + type + " size " + payload.length);
    }

    /** Closes the given link, or the current one when s is null. */
    private void close(Socket s) {
        synchronized (lock) {
            // Returns when already closed, or when s is a link that has since been replaced, so an
            // old reader ending late leaves the new link alone.
            if (socket == null || (s != null && s != socket)) {
                return;
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            socket = null;
            out = null;
        }
        UNLog.debug_print(0, TAG, "link closed");
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[16];
            while (true) {
                // readFully blocks for all 16 bytes and throws EOFException when the camera
                // closes, which ends the loop like any other IOException.
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                // Only the first 4 bytes are compared; after a mismatch the frame boundaries are
                // unknown, so the link is ended.
                if (!Arrays.equals(Arrays.copyOf(header, 4), MAGIC)) {
                    throw new IOException("bad frame");
                }
                h.position(4);
                int type = h.getInt();
                h.getInt(); // sid
                int size = h.getInt();
                // A negative size or one over 65536 ends the link; for example, 70000 throws, and
                // 0 gives an empty payload.
                if (size < 0 || size > MAX_PAYLOAD) {
                    throw new IOException("bad frame size " + size);
                }
                byte[] payload = new byte[size];
                in.readFully(payload);
                handleFrame(type, payload);
            }
        } catch (IOException e) {
            UNLog.debug_print(0, TAG, "link ended: " + e);
        }
        // Reached after any read error; close(s) ignores a link that was replaced in the meantime.
        close(s);
    }

    private void handleFrame(int type, byte[] payload) {
        UNLog.debug_print(0, TAG, "received type " + type + " size " + payload.length);
        // Shared state is updated before the listener runs, so the listener already sees the new
        // CCGlobal.device.
        if (type == SEARCH_RESP) {
            applySearchResp(payload);
        } else if (type == 41013) {
            applyConfig(payload);
        }
        UNToolCallbackListener l = listener;
        if (l != null) {
            // A RuntimeException from the listener is logged and keeps neither the reader nor the
            // link from going on.
            try {
                l.handleUNToolCallback(new IOCtrlReturnMsg(type, payload));
            } catch (RuntimeException e) {
                UNLog.debug_print(3, TAG, "listener failed on type " + type + ": " + e);
            }
        }
        // Goes through the queue, so the writer thread sends the request after any messages
        // already queued.
        if (type == SEARCH_RESP) {
            // get all config, so CCGlobal.device holds the camera's settings
            sendIOCtrlMsg(new IOCtrlMessage(CCGlobal.device.getSid(), 41012, null, 0));
        }
    }

    /**
     * Always consumes the full length bytes, so the next field starts in the right place, and
     * keeps the text up to the first zero byte; with no zero byte, all length bytes are used.
     */
    private static String text(ByteBuffer buf, int length) {
        byte[] b = new byte[length];
        buf.get(b);
        int end = 0;
        while (end < length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }

    private void applySearchResp(byte[] payload) {
        // Copied to 164 bytes (4 + 64 + 64 + 32), so a short payload is padded with zeros and its
        // missing fields read as empty strings; extra bytes are ignored.
        ByteBuffer buf = ByteBuffer.wrap(Arrays.copyOf(payload, 164)).order(ByteOrder.LITTLE_ENDIAN);
        int sid = buf.getInt();
        String uid = text(buf, 64);
        String ssid = text(buf, 64);
        String firmware = text(buf, 32);
        DeviceInfo dev = CCGlobal.device;
        // An unknown camera is looked up by ssid in the stored list, or else created; a known one
        // is updated in place.
        if (dev == null) {
            dev = CCGlobal.getDeviceFromFileBySSID(ssid);
            if (dev == null) {
                dev = new DeviceInfo(ssid, "", firmware);
            }
        }
        InetSocketAddress address = CCGlobal.getDeviceSocketAddress();
        dev.setSid(sid);
        dev.setUid(uid);
        dev.setSsid(ssid);
        dev.setFirmwareVersion(firmware);
        // The address comes from CCGlobal, not from the frame, so ip and port always match the
        // link in use.
        dev.setIp(address.getHostString());
        dev.setPort(address.getPort());
        CCGlobal.device = dev;
        CCGlobal.addDevInfoToFile(dev);
        UNLog.debug_print(0, TAG, "found " + dev);
    }

    /** 41013: pairs of (setting command, value). */
    private void applyConfig(byte[] payload) {
        DeviceInfo dev = CCGlobal.device;
        // Settings that arrive before any search reply are dropped.
        if (dev == null) {
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // Reads 8-byte pairs until fewer than 8 bytes remain, so a 20-byte payload gives two pairs
        // and its last 4 bytes are ignored.
        while (buf.remaining() >= 8) {
            int setType = buf.getInt();
            int value = buf.getInt();
            switch (setType) {
                case 40961: dev.setRecordQuality(value); break;
                case 40963: dev.setRecordDuration(value); break;
                case 40965: dev.setPhotoResolution(value); break;
                case 40967: dev.setWhiteBalance(value); break;
                case 40969: dev.setExposure(value); break;
                case 40973: dev.setRecordOption(value); break;
                case 40989: dev.setCameraOption(value); break;
                case 40993: dev.setScreenProtection(value); break;
                case 41028: dev.setRecordDelayTime(value); break;
                case 41034: dev.setSlowRecordVideoSize(value); break;
                case 41036: dev.setCaptureTiming(value); break;
                case 41038: dev.setCaptureAuto(value); break;
                case 41040: dev.setLightSource(value); break;
                case 41042: dev.setBrightness(value); break;
                case 41046: dev.setContrast(value); break;
                case 41048: dev.setCaptureTrajectory(value); break;
                // Unknown codes are skipped whole, so later pairs stay aligned.
                default: break;
            }
        }
    }
}
