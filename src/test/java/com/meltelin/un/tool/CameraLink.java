/*
 * Connects UNTool to a CameraStandIn on a loopback port for tests. The constructor starts the
 * camera, points DEVICE_ADDRESS at it, sends every UNTool reply into replies and blocks until the
 * search answer arrives, which fills CCGlobal.device. send needs that device, and close undoes the
 * constructor's steps in reverse.
 */
package com.meltelin.un.tool;

import com.lorrinia.sport.standin.CameraStandIn;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/**
 * Test helper: the camera stand-in on a free loopback port, the app pointed at it, and UNTool's
 * replies collected.
 */
public class CameraLink {

    public final CameraStandIn camera;
    public final LinkedBlockingQueue<IOCtrlReturnMsg> replies = new LinkedBlockingQueue<IOCtrlReturnMsg>();

    /** Starts the stand-in on the card folder and finds the camera as the live page does. */
    public CameraLink(File card) throws Exception {
        camera = new CameraStandIn(card, 0);
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + camera.start();
        // Cleared so that only the search below can fill it.
        CCGlobal.device = null;
        UNTool.getInstance().setCallbackListener(replies::add);
        UNTool.getInstance().sendSearchDevice();
        await(UNTool.SEARCH_RESP);
    }

    public void send(int type, byte[] data, int size) {
        UNTool.getInstance().sendIOCtrlMsg(new IOCtrlMessage(CCGlobal.device.getSid(), type, data, size));
    }

    /** The next reply of this type; other replies are passed over. */
    public IOCtrlReturnMsg await(int type) throws InterruptedException {
        // Polls in 100 ms slices for up to 10 s, dropping replies of other types; on timeout the
        // assertion fails with the type in its message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            IOCtrlReturnMsg msg = replies.poll(100, TimeUnit.MILLISECONDS);
            if (msg != null && msg.getIOCTRLType() == type) {
                return msg;
            }
        }
        assertNotNull("no reply " + type, null);
        return null;
    }

    public void close() {
        // Uses sid 0 when the search never filled device.
        UNTool.getInstance().sendDisConnectDevice(CCGlobal.device == null ? 0 : CCGlobal.device.getSid());
        UNTool.getInstance().setCallbackListener(null);
        camera.stop();
    }
}
