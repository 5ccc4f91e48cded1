/*
 * Opens SCPlayDevMp4Activity on one clip whose URL points at the camera while its name matches a
 * file already in CCGlobal.MEDIA_DIR. The tests check what happens at the end of a partly
 * downloaded clip and which keys the player consumes.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.CCGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The camera's video player, on a clip already on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SCPlayDevMp4ActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<SCPlayDevMp4Activity> controller;
    private SCPlayDevMp4Activity player;

    @Before
    public void setUp() throws Exception {
        CCGlobal.MEDIA_DIR = tmp.newFolder("media").getPath();
        CCGlobal.DOWNLOAD_DIR = tmp.newFolder("download").getPath();
        // A 100-byte local copy under the same name as the clip, so the player finds it already on
        // the phone.
        Files.write(new File(CCGlobal.MEDIA_DIR, "a1.mp4").toPath(), new byte[100]);
        Intent intent = new Intent().putExtra("param_urls", new String[]{"http://" + CCGlobal.DEVICE_ADDRESS + "/mnt/extsd/video/a1.mp4"})
                .putExtra("param_names", new String[]{"a1.mp4"});
        controller = Robolectric.buildActivity(SCPlayDevMp4Activity.class, intent).setup();
        player = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // its link watch ends too
    }

    @Test
    public void endOfTheDownloadedPartStepsBack() {
        VideoView video = player.findViewById(R.id.playmp4_video_view);
        shadowOf(video).setDuration(100_000);
        video.seekTo(60_000);
        // Runs the main-looper messages posted after the seek, such as progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        player.m_bDownloadEnd = false; // as if the rest were still arriving
        player.onCompletion(null);
        // With the download unfinished, completion steps back 5 s, from 60,000 to 55,000 ms.
        assertEquals(55_000, video.getCurrentPosition());
        // The left label still reads 01:00, the time reached before the step back.
        assertEquals("01:00", ((TextView) player.findViewById(R.id.playmp4_ctl_left_text)).getText().toString());
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        // Returning false lets the system handle volume keys.
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
