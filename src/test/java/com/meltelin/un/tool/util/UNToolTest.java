/*
 * Sends control commands over a CameraLink to a temporary card folder and decodes the replies.
 * Command 41002 is answered by 41003 with the capacity, 40997 by a series of 40998 file-list
 * parts, and 41004 by 41005 with a result value. Files are created with
 * RandomAccessFile.setLength, so their sizes are exact without writing any data. Each test gets a
 * fresh card and link in setUp, and tearDown closes the link.
 */
package com.meltelin.un.tool.util;

import com.meltelin.un.tool.CameraLink;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UNToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card;
    private CameraLink link;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        link = new CameraLink(card);
    }

    @After
    public void tearDown() {
        link.close();
    }

    private static File file(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        return f;
    }

    @Test
    public void capacityAndLongFileListComeBackRight() throws Exception {
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            // Index 5, for example, gives 2024_005.jpg of 15 bytes and 2024_005_v.mp4 of 1005
            // bytes. Eighty entries are enough to need several list parts.
            file(new File(card, "photo"), String.format("2024_%03d.jpg", i), 10 + i);
            file(new File(card, "video"), String.format("2024_%03d_v.mp4", i), 1000 + i);
            // The expected order interleaves by name: '.' sorts before '_', so 2024_005.jpg
            // precedes 2024_005_v.mp4, which precedes 2024_006.jpg.
            expected.add(String.format("/mnt/extsd/photo/2024_%03d.jpg:%d", i, 10 + i));
            expected.add(String.format("/mnt/extsd/video/2024_%03d_v.mp4:%d", i, 1000 + i));
        }

        link.send(41002, UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        UNIOCtrlDefs.AW_cdr_tf_capacity capacity = new UNIOCtrlDefs.AW_cdr_tf_capacity(link.await(41003).getData());
        // >> 20 turns bytes into MiB by dropping the low 20 bits; for example, 512 GiB gives
        // 524,288.
        assertEquals(card.getTotalSpace() >> 20, capacity.total);
        // Free space can change between the reply and this check, so remain may differ by up to 1%
        // of total plus 1 MiB. For a total of 524,288, that allows 5,243.
        assertTrue(capacity.toString(), Math.abs((card.getUsableSpace() >> 20) - capacity.remain) <= capacity.total / 100 + 1);

        link.send(40997, UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        StringBuilder list = new StringBuilder();
        UNIOCtrlDefs.AW_cdr_get_file_list part;
        int parts = 0;
        do {
            IOCtrlReturnMsg msg = link.await(40998);
            part = new UNIOCtrlDefs.AW_cdr_get_file_list(msg.getData());
            // Parts must arrive numbered 0, 1, 2 and so on. The loop ends at the part whose index
            // is totalCnt - 1.
            assertEquals(parts++, part.currentIndex);
            // trim() strips trailing NUL padding (any char up to the space character), so the
            // joined parts form one ';'-separated list.
            list.append(new String(part.filelist, "UTF-8").trim());
        } while (part.currentIndex != part.totalCnt - 1);
        // More than one part shows that entries were split across replies and rejoined correctly.
        assertTrue("parts: " + parts, parts > 1);
        List<String> entries = new ArrayList<String>();
        // A trailing ';' leaves no empty last element, because split drops trailing empty strings.
        for (String entry : list.toString().split(";")) {
            entries.add(entry);
        }
        assertEquals(expected, entries);
    }

    @Test
    public void deleteReallyDeletes() throws Exception {
        File video = file(new File(card, "video"), "A001.mp4", 2048);
        // The thumbnail sits in video/.thumb and has the video's base name with .bmp.
        File thumb = file(new File(card, "video/.thumb"), "A001.bmp", 100);

        byte[] location = "/mnt/extsd/video/A001.mp4".getBytes("UTF-8");
        link.send(41004, UNIOCtrlDefs.AW_cdr_handle_file.combindContent(location), UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());

        // A value of 0 is the success reply, after which both the video and its thumbnail must be
        // gone from disk.
        assertEquals(0, new UNIOCtrlDefs.AW_cdr_cmd_resp(link.await(41005).getData()).value);
        assertFalse(video.exists());
        assertFalse(thumb.exists());
    }
}
