/*
 * Drives single downloads against a hand-written HTTP/1.1 server on loopback and checks how each
 * run ends. A read stall resumes with a Range request and the file still arrives whole; an
 * unanswered connect ends as a cancel; a 404 ends as a fail. A direct UNDLRunnable run reports
 * code 102 when the static cancel flag is already set, and 103 when every attempt throws.
 * download() registers the listener, starts the file and blocks until an all, fail or cancel
 * event. tearDown closes every socket, clears the listener and resets the static flag so it cannot
 * leak into other tests.
 */
package com.meltelin.un.tool.download;

import com.lorrinia.sport.Wait;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Download attempts that time out or fail, over a raw HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class UNDLRunnableTest {

    /**
     * 256 KiB (262,144 bytes). SIZE / 4 is 65,536, the chunk size the resume test splits the body
     * into.
     */
    private static final int SIZE = 256 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Synchronized because callbacks and the Wait.until check may run on different threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Sockets that fill the accept queue in the connect-timeout test; they are closed in tearDown.
     */
    private final List<Socket> clients = new ArrayList<Socket>();
    private ServerSocket server;
    private File dir;

    @After
    public void tearDown() throws Exception {
        for (Socket s : clients) {
            s.close();
        }
        // The last test never opens a server, so server can be null here.
        if (server != null) {
            server.close();
        }
        UNDLTool.getInstance().setCallbackListener(null);
        // Static flag that the last test sets to true. If it were not cleared, other runs would
        // start with it set, which that test shows ends a run with 102.
        UNDLRunnable.isCancelDownload = false;
    }

    private void download(String url) throws Exception {
        dir = tmp.newFolder("media");
        UNDLTool.getInstance().setCallbackListener(new UNDLToolCallbackListener() {
            public void downloadStartRtn(String name) { events.add("start"); }
            public void downloadProgressRtn(String name, float progress) { }
            public void downloadSuccessRtn(String name) { events.add("success"); }
            public void downloadallSuccess(String name) { events.add("all"); }
            public void downloadFailRtn(String name) { events.add("fail"); }
            public void downloadCancelRtn(String name) { events.add("cancel"); }
        });
        UNDLTool.getInstance().downloadFile(new UNDLFile("a.mp4", url, dir.getPath(), SIZE));
        // Returns at the first terminal event. The assertions then check the whole sequence, so
        // any extra event before it also fails the test.
        Wait.until("end", () -> events.contains("all") || events.contains("fail") || events.contains("cancel"));
    }

    private String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/a.mp4";
    }

    /** Reads one request's head and returns its Range start (0 without one). */
    private static long rangeStart(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
        long start = 0;
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            // Matching is case-insensitive, and 13 is the length of "range: bytes=". For "Range:
            // bytes=65536-", the substring up to '-' is "65536". A suffix form such as bytes=-N
            // would give an empty number, and parseLong would throw.
            if (line.toLowerCase().startsWith("range: bytes=")) {
                start = Long.parseLong(line.substring(13, line.indexOf('-')));
            }
        }
        return start;
    }

    @Test
    public void aReadTimeoutResumesWithARangeAndTheWholeFileLands() throws Exception {
        final byte[] content = new byte[SIZE];
        new Random(3).nextBytes(content);
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    // Consumes the first request head before answering with the full-body headers.
                    rangeStart(s);
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + SIZE + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    // Sends only the first quarter, 65,536 bytes, then goes silent.
                    out.write(content, 0, SIZE / 4);
                    out.flush();
                    // The socket stays open without data, so the client sees a stall rather than
                    // an end of stream.
                    Thread.sleep(3500); // past the read timeout
                }
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    // A client that resumes from what it already holds asks for 65,536. The reply
                    // is built around whatever start the client sends.
                    int from = (int) rangeStart(s);
                    // With from = 65,536, this gives Content-Length 196,608 and Content-Range
                    // bytes 65536-262143/262144.
                    out.write(("HTTP/1.1 206 Partial Content\r\nContent-Length: " + (SIZE - from) + "\r\nContent-Range: bytes "
                            + from + "-" + (SIZE - 1) + "/" + SIZE + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    // For from = 65,536, this writes 131,072 bytes, up to offset 196,607. The last
                    // 65,536 bytes follow after a 300 ms pause, shorter than the stall above.
                    out.write(content, from, SIZE - from - SIZE / 4);
                    out.flush();
                    Thread.sleep(300);
                    out.write(content, SIZE - SIZE / 4, SIZE / 4);
                }
            } catch (Exception e) {
                // the client went away
            }
        }).start();

        download(url());

        // No fail or cancel appears, so the retry after the timeout stays inside one download.
        assertEquals("[start, success, all]", events.toString());
        // Byte-for-byte equality with the seeded content shows the resumed bytes were placed at
        // the right offset.
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "a.mp4").toPath()));
    }

    @Test
    public void aConnectTimeoutIsReportedAsACancel() throws Exception {
        // Backlog 1 and accept() is never called, so queued connections are never taken off the
        // queue.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Fill the accept queue, so that the next connection attempt is left unanswered.
        for (int i = 0; i < 10; i++) {
            Socket s = new Socket();
            clients.add(s);
            try {
                // A 300 ms connect timeout marks the queue as full. The loop stops at the first
                // timeout or after ten sockets.
                s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), 300);
            } catch (java.net.SocketTimeoutException full) {
                break;
            }
        }

        download(url());

        assertEquals("[start, cancel]", events.toString());
        assertFalse(new File(dir, "a.mp4_DLTMP").exists());
    }

    @Test
    public void anErrorStatusFailsTheDownloadAndLeavesNoTempFile() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                rangeStart(s);
                // Answers any request with 404 and an empty body. rangeStart first consumes the
                // request head.
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                // closed
            }
        }).start();

        download(url());

        assertEquals("[start, fail]", events.toString());
        assertFalse(new File(dir, "a.mp4_DLTMP").exists());
    }

    @Test
    public void aRunEndsWhenCancelledBeforeItStartsOrWhenEveryAttemptFails() throws Exception {
        dir = tmp.newFolder("media");
        final List<Integer> codes = new ArrayList<Integer>();
        // Collects the integer code each run reports; the runnable argument is not used.
        UNDLRunnableListener listener = (code, runnable) -> codes.add(code);

        // With the static flag set before run(), the expected single 102 shows the run ending on
        // the flag.
        UNDLRunnable.isCancelDownload = true;
        new UNDLRunnable(new UNDLFile("a.mp4", "http://127.0.0.1:9/a.mp4", dir.getPath(), SIZE), listener).run();
        assertEquals("[102]", codes.toString());

        UNDLRunnable.isCancelDownload = false;
        codes.clear();
        // not an http address: each attempt fails at once with the same runtime error
        new UNDLRunnable(new UNDLFile("a.mp4", dir.toURI() + "x.mp4", dir.getPath(), SIZE), listener).run();
        // Exactly one 103 is expected, however many attempts were made, and no part file may
        // remain.
        assertEquals("[103]", codes.toString());
        assertFalse(new File(dir, "a.mp4_DLTMP").exists());
    }
}
