package com.lorrinia.sport.activity;

import android.content.Intent;
import android.widget.SeekBar;

import com.lorrinia.sport.R;
import com.meltelin.un.tool.util.CCGlobal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera-video player's seek bar while the video is still arriving. */
@RunWith(RobolectricTestRunner.class)
public class SCPlayDevMp4ActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dragPastWhatHasArrivedSnapsBackUntilTheDownloadEnds() throws Exception {
        CCGlobal.MEDIA_DIR = tmp.newFolder("media").getPath();
        CCGlobal.DOWNLOAD_DIR = tmp.newFolder("download").getPath();
        Files.write(new File(CCGlobal.DOWNLOAD_DIR, "a.mp4").toPath(), new byte[100]);
        ActivityController<SCPlayDevMp4Activity> c = Robolectric.buildActivity(SCPlayDevMp4Activity.class, new Intent()
                .putExtra("param_urls", new String[]{"http://127.0.0.1:9/a.mp4"}).putExtra("param_names", new String[]{"a.mp4"})).setup();
        SCPlayDevMp4Activity player = c.get();
        ShadowVideoView video = shadowOf(player.videoView);
        video.setDuration(100_000);
        SeekBar bar = player.findViewById(R.id.playmp4_video_seekbar);
        player.m_bDownloadEnd = false; // a quarter has arrived
        player.fileSize = 4000;
        player.dlSize = 1000;
        player.onProgressChanged(bar, 90_000, true);
        assertEquals(22_000, player.videoView.getCurrentPosition()); // a quarter of 100 s, less 3 s
        player.onProgressChanged(bar, 20_000, true);
        assertEquals(20_000, player.videoView.getCurrentPosition());
        player.m_bDownloadEnd = true;
        player.onProgressChanged(bar, 90_000, true);
        assertEquals(90_000, player.videoView.getCurrentPosition());
        c.pause().stop().destroy();
    }
}
