/*
 * Robolectric tests for SCPlayMp4Activity, which plays one clip passed in its intent through a
 * MediaPlayer drawn on a SurfaceView. Each test registers a simulated 65 s clip or an open failure
 * with ShadowMediaPlayer, builds the activity through a shared controller, and drives the
 * lifecycle. Playback only starts once the fake surface reports a size. The tests cover pausing
 * and resuming across Home, release on destroy, volume keys, and the failure toast on the first
 * open and on the reopen at the clip's end.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.lorrinia.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's video player, on a 65 s clip. */
@RunWith(RobolectricTestRunner.class)
public class SCPlayMp4ActivityTest {

    /**
     * SOURCE is the key every ShadowMediaPlayer registration uses, so it must be built from the
     * same path the intent passes in.
     */
    private static final String CLIP = "/sdcard/media/20240101_120000.mp4";
    private static final DataSource SOURCE = DataSource.toDataSource(CLIP);

    /**
     * Kept by open() so a test can still drive pause, stop, restart and destroy after play() has
     * handed back the activity.
     */
    private ActivityController<SCPlayMp4Activity> controller;

    private SCPlayMp4Activity play() {
        // The 65000 ms duration and 0 ms preparation delay must be registered before setup(),
        // because the activity opens the clip while it is created.
        ShadowMediaPlayer.addMediaInfo(SOURCE, new ShadowMediaPlayer.MediaInfo(65000, 0));
        return open().setup().get();
    }

    private ActivityController<SCPlayMp4Activity> open() {
        // Both extras are arrays, one name for each URL, here with a single clip.
        Intent intent = new Intent().putExtra("param_urls", new String[]{CLIP})
                .putExtra("param_names", new String[]{"20240101_120000.mp4"});
        return controller = Robolectric.buildActivity(SCPlayMp4Activity.class, intent);
    }

    private static void surfaceChanged(SCPlayMp4Activity player) {
        // Sends surfaceChanged at 640x360 on the fake holder; the tests rely on this to start
        // playback, since the shadow has no real surface.
        shadowOf((SurfaceView) player.findViewById(R.id.playmp4_video_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 360);
    }

    @Test
    public void leavingPausesAndReturningPlaysOn() {
        SCPlayMp4Activity player = play();
        surfaceChanged(player);
        assertTrue(player.mediaPlayer.isPlaying());
        // pause() followed by stop() is the lifecycle a Home press gives the activity.
        controller.pause().stop(); // Home
        assertFalse(player.mediaPlayer.isPlaying());
        controller.restart().resume();
        // After restart() and resume() the player waits for a new surface, so it is not playing
        // until this call.
        surfaceChanged(player); // the system makes the surface again
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void closingReleasesThePlayer() {
        SCPlayMp4Activity player = play();
        surfaceChanged(player);
        MediaPlayer mp = player.mediaPlayer;
        // destroy() must release the player, which takes the shadow to State.END.
        controller.pause().stop().destroy(); // e.g. finished by the system
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        SCPlayMp4Activity player = play();
        // A false return leaves the key unconsumed, so the system still changes the volume.
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void clipThatCannotBeOpenedIsReported() {
        // Registering an exception for SOURCE makes setting the data source throw; create() alone
        // is enough to reach the open.
        ShadowMediaPlayer.addException(SOURCE, new IOException("no such file"));
        SCPlayMp4Activity player = open().create().get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipThatCannotBeOpenedAgainAtItsEndIsReported() {
        SCPlayMp4Activity player = play();
        surfaceChanged(player);
        // Added only after playback has started, so just the open the activity makes at the clip's
        // end fails.
        ShadowMediaPlayer.addException(SOURCE, new IOException("deleted while playing"));
        // 66 s runs past the 65000 ms duration, so the end of the clip is reached on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66)); // played to the end
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
    }
}
