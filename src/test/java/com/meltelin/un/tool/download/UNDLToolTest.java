/*
 * Runs one download end to end through UNDLTool against a CameraLink opened on a temporary card
 * folder. A 700 KiB random file is written under the card's video folder and requested by its
 * /mnt/extsd path at CCGlobal.DEVICE_ADDRESS. Events carry the file name, so the check covers both
 * the order start, success, all and the file they belong to. The wait loop idles the main looper
 * on every pass so that callbacks queued on it get run.
 */
package com.meltelin.un.tool.download;

import android.os.Looper;

import com.meltelin.un.tool.CameraLink;
import com.meltelin.un.tool.util.CCGlobal;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UNDLToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CameraLink link;

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void downloadReportsInOrderAndLandsUnderItsName() throws Exception {
        File card = tmp.newFolder("card");
        new File(card, "video").mkdirs();
        // 716,800 bytes. Random data from a fixed seed, so misplaced or missing bytes cannot match
        // by accident the way zeros could.
        byte[] content = new byte[700 * 1024];
        new Random(7).nextBytes(content);
        Files.write(new File(card, "video/A001.mp4").toPath(), content);
        link = new CameraLink(card);
        File dir = tmp.newFolder("media");

        final List<String> events = new ArrayList<String>();
        UNDLTool.getInstance().setCallbackListener(new UNDLToolCallbackListener() {
            public void downloadStartRtn(String name) { events.add("start " + name); }
            public void downloadProgressRtn(String name, float progress) { }
            public void downloadSuccessRtn(String name) { events.add("success " + name); }
            public void downloadallSuccess(String name) { events.add("all " + name); }
            public void downloadFailRtn(String name) { events.add("fail " + name); }
            public void downloadCancelRtn(String name) { events.add("cancel " + name); }
        });
        // The path mirrors video/A001.mp4 under the card folder written above.
        String url = "http://" + CCGlobal.DEVICE_ADDRESS + "/mnt/extsd/video/A001.mp4";
        UNDLTool.getInstance().downloadFile(new UNDLFile("A001.mp4", url, dir.getPath(), content.length));

        // Ten-second limit. The list is not synchronized; the callbacks are expected on the main
        // looper, which runs only inside idle() on this thread.
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the limit passes first, the list is shorter and this assert shows which events did
        // arrive.
        assertEquals(Arrays.asList("start A001.mp4", "success A001.mp4", "all A001.mp4"), events);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "A001.mp4").toPath()));
        // The part file must be gone once the final file is in place.
        assertFalse(new File(dir, "A001.mp4_DLTMP").exists());
    }
}
