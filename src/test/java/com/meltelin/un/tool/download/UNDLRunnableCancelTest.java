/*
 * Checks that stopping a download partway reports start, one progress and cancel, in that order,
 * and leaves neither the _DLTMP part file nor the final file. A loopback server trickles the body
 * slowly, so the download is still running when onStopDownload is called. Events go into a
 * synchronized list because the callbacks and the Wait.until checks may run on different threads.
 * After each test, tearDown clears the shared listener and calls onResumeDownload, the counterpart
 * of the stop this test issues.
 */
package com.meltelin.un.tool.download;

import com.lorrinia.sport.Wait;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UNDLRunnableCancelTest {

    /**
     * 1 MiB (1,048,576 bytes). At 4096 bytes every 20 ms, that is 256 chunks and about 5 s, which
     * leaves ample time to cancel after the first progress.
     */
    private static final int SIZE = 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        server.close();
        UNDLTool.getInstance().setCallbackListener(null);
        UNDLTool.getInstance().onResumeDownload();
    }

    /** Serves one file of SIZE bytes slowly (4 KB every 20 ms) on loopback. */
    private String serveSlowly() throws Exception {
        // Port 0 picks any free port. A backlog of 1 is enough because only one connection is ever
        // accepted.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                // The announced length is SIZE, which matches the 256 chunks of 4096 zero bytes
                // that follow.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + SIZE + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                for (int sent = 0; sent < SIZE; sent += 4096) {
                    out.write(new byte[4096]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        // Daemon thread, so a server still sleeping in its loop after the test does not keep the
        // JVM alive.
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/big.mp4";
    }

    @Test
    public void cancelHalfwayRemovesTheTempFile() throws Exception {
        File dir = tmp.newFolder("media");
        final File part = new File(dir, "big.mp4_DLTMP");
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        UNDLTool.getInstance().setCallbackListener(new UNDLToolCallbackListener() {
            public void downloadStartRtn(String name) { events.add("start"); }
            public void downloadProgressRtn(String name, float progress) {
                // Records only the first strictly partial progress, so the list stays [start,
                // progress, cancel] however many updates arrive.
                if (progress > 0 && progress < 1 && !events.contains("progress")) {
                    events.add("progress");
                }
            }
            public void downloadSuccessRtn(String name) { events.add("success"); }
            public void downloadallSuccess(String name) { events.add("all"); }
            public void downloadFailRtn(String name) { events.add("fail"); }
            public void downloadCancelRtn(String name) { events.add("cancel"); }
        });
        UNDLTool.getInstance().downloadFile(new UNDLFile("big.mp4", serveSlowly(), dir.getPath(), SIZE));

        Wait.until("progress", () -> events.contains("progress"));
        // By the first partial progress event, some bytes must already be in the part file.
        assertTrue(part.length() > 0);
        UNDLTool.getInstance().onStopDownload();
        Wait.until("cancel", () -> events.contains("cancel"));

        // Exact order, with no success or all event: the stop must end the run before completion.
        assertEquals("[start, progress, cancel]", events.toString());
        assertFalse(part.exists());
        assertFalse(new File(dir, "big.mp4").exists());
    }
}
