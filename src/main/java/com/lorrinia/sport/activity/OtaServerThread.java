/*
 * Runs a blocking server loop on its own thread that streams the firmware file from the update
 * directory to each client connecting on port 8888, one client at a time. Each accepted socket
 * gets the whole file in 1024-byte chunks, is flushed, and is then closed. The loop never returns
 * normally, so the thread runs until the server socket fails.
 */
package com.lorrinia.sport.activity;

import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the firmware image to every client connecting on port 8888.
 */
class OtaServerThread extends Thread {
    final SCInfoActivity activity;

    OtaServerThread(SCInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Binding fails with an IOException if port 8888 is already in use; try-with-resources
        // closes the server socket only when an exception leaves the loop.
        try (ServerSocket serverSocket = new ServerSocket(8888)) {
            // One buffer is reused for every read and every client, which is fine because clients
            // are served one after another.
            byte[] buffer = new byte[1024];

            while(true) {
                Socket socket = serverSocket.accept();
                // A failed transfer ends only this client: its socket and the file are closed
                // and the next client is served.
                try {
                    if(socket.isConnected() && !socket.isClosed()) {
                        UNLog.debug_print(0, "SCInfoActivity", "the ota has connect");
                        BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
                        // The path is resolved again for each client, so whatever file is present
                        // at connect time is the one sent.
                        File binFile = new File(CCGlobal.UPDATE_DIR + File.separator + SCInfoActivity.FIRMWARE_FILE_NAME);
                        try (InputStream is = new FileInputStream(binFile)) {
                            int len;
                            while((len = is.read(buffer)) != -1) {
                                UNLog.debug_print(0, "SCInfoActivity", "write!!! and len =" + len);
                                out.write(buffer, 0, len);
                            }
                            // The flush is needed because BufferedOutputStream can still hold the
                            // last chunk; for example, a final 500-byte read would stay buffered
                            // until flushed or closed.
                            out.flush();

                            UNLog.debug_print(0, "SCInfoActivity", "write has finish!!");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
