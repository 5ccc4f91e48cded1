/*
 * Drives SCMainFragmentActivity under Robolectric against a CameraStandIn that serves a temporary
 * card folder over loopback, and checks camera search, the live picture, recording, the setting
 * panels and the buttons. setUp writes a random 200 KB video to the card. It points the CCGlobal
 * folders and DEVICE_ADDRESS at temporary folders and the server's port, and clears the static
 * device flags so that every test starts from a fresh search. tearDown closes the activity,
 * disconnects through UNTool, stops the server and resets the static flags. Tests wait on real
 * network work with Wait.until, or advance the main looper clock so that delayed messages fall
 * due.
 */
package com.lorrinia.sport.filedev;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.activity.SCMainFragmentActivity;
import com.lorrinia.sport.activity.SCSettingActivity;
import com.lorrinia.sport.standin.CameraStandIn;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live page (page 0 of the control screen) against the camera stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStandIn camera;
    private int port;
    /**
     * The bytes are kept so that the recording test can compare the saved file with them byte for
     * byte.
     */
    private byte[] video;
    private ActivityController<SCMainFragmentActivity> controller;
    private SCMainFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        File card = tmp.newFolder("card");
        new File(card, "video").mkdirs();
        video = new byte[200 * 1024];
        // A fixed seed makes the 204,800 bytes the same on every run.
        new Random(5).nextBytes(video);
        // The recording test expects exactly these bytes in the file it saves from the live
        // stream.
        Files.write(new File(card, "video/20240101_120000.mp4").toPath(), video);
        CCGlobal.MEDIA_DIR = tmp.newFolder("media").getPath();
        CCGlobal.DOWNLOAD_DIR = tmp.newFolder("download").getPath();
        CCGlobal.THUMB_DIR = tmp.newFolder("thumb").getPath();
        // Port 0 leaves the choice of port to start(). Its return value builds the address, and
        // the retry test later starts a new server on that same port so the address stays valid.
        camera = new CameraStandIn(card, 0);
        port = camera.start();
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + port;
        // These statics outlive a test in the same JVM. Clearing them stops a device found by an
        // earlier test from being reused.
        CCGlobal.device = null;
        CCGlobal.isInitDevice = false;
        CCGlobal.isOffLineMode = false;
    }

    @After
    public void tearDown() {
        // controller is still null when a test failed before opening the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // When no device was ever found, sid 0 is sent.
        UNTool.getInstance().sendDisConnectDevice(CCGlobal.device == null ? 0 : CCGlobal.device.getSid());
        camera.stop();
        // isRecording is static, so a test that stopped mid-recording would otherwise leave it
        // true for the next test.
        AppState.isRecording = false;
        CCGlobal.isInitDevice = false;
    }

    private void open() {
        // setup() runs the activity through create, start and resume, so the camera search begins
        // at once.
        controller = Robolectric.buildActivity(SCMainFragmentActivity.class, new Intent().putExtra("ssid", "CAM")).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void openReady() throws Exception {
        open();
        // The loading view is checked before the wait, while the search is still running.
        assertEquals(View.VISIBLE, view(R.id.appstate_loading).getVisibility());
        // The search runs on real sockets, so the test polls rather than idling the looper once.
        Wait.until("camera ready", () -> CCGlobal.isInitDevice);
    }

    @Test
    public void searchFindsCameraMarksItReadyAndOpensLivePicture() throws Exception {
        openReady();
        VideoView videoView = (VideoView) view(R.id.appstate_video);
        // The live picture's address is built from the loopback port the server bound.
        assertEquals("http://127.0.0.1:" + port + "/live.mp4", shadowOf(videoView).getVideoURIString());
        // Loading stays visible until the player reports that it is prepared.
        assertEquals(View.VISIBLE, view(R.id.appstate_loading).getVisibility());

        // Robolectric's VideoView does not play anything, so the test fires the prepared listener
        // itself; idling the looper then runs the UI updates that were posted.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.appstate_loading).getVisibility());
        assertEquals(activity.getString(R.string.appstate_ready), ((TextView) view(R.id.appstate_status)).getText().toString());

        // a broken stream (840, then 10) is opened again after a second
        shadowOf(videoView).getOnErrorListener().onError(null, 1, 0);
        // Idling without advancing the clock runs only what is due now: the view is stopped but
        // not yet restarted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
        // 1100 ms instead of exactly 1000 leaves margin past the one-second delay before the
        // restart is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        // The restart after a stream error does not show the hint.
        assertEquals(View.GONE, view(R.id.appstate_hint).getVisibility());
    }

    @Test
    public void searchTimesOutAfterTenTriesAndHintSearchesAgain() throws Exception {
        // With the server stopped before opening, every search attempt gets no answer.
        camera.stop();
        open();
        // After 9 s of looper time the hint is still hidden and after 11 s it shows, so the
        // timeout falls in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.GONE, view(R.id.appstate_hint).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView hint = (TextView) view(R.id.appstate_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.appstate_search_timeout), hint.getText().toString());
        assertEquals(View.GONE, view(R.id.appstate_loading).getVisibility());
        assertFalse(CCGlobal.isInitDevice);

        // The new server serves the temporary root on the old port, so the DEVICE_ADDRESS set in
        // setUp reaches it.
        camera = new CameraStandIn(tmp.getRoot(), port);
        camera.start();
        // The hint is clickable and starts the search again.
        hint.performClick();
        Wait.until("camera ready after retry", () -> CCGlobal.isInitDevice);
    }

    @Test
    public void recordStartAndStopFlipTheFlagAndTheBusyTip() throws Exception {
        openReady();
        ViewPager pager = (ViewPager) view(R.id.scmain_pager);
        // The flag flips inside the click itself, with no looper work in between.
        view(R.id.appstate_record_start).performClick();
        assertTrue(AppState.isRecording);
        // While recording, the device tab shows the overlay instead of turning the pager; the
        // pager stays on page 0.
        view(R.id.scmain_tab_device).performClick();
        assertEquals(View.VISIBLE, view(R.id.scmain_overlay).getVisibility());
        assertEquals(0, pager.getCurrentItem());

        // left running, the recorder keeps the live stream to its end in MEDIA_DIR
        Wait.until("recording ended", () -> !AppState.isRecording);
        // Only .mp4 names are counted, and exactly one saved file is expected.
        File[] saved = new File(CCGlobal.MEDIA_DIR).listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(Arrays.toString(saved), 1, saved.length);
        assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));
        // The toast names the saved file through a formatted string.
        assertEquals(activity.getString(R.string.appstate_record_saved, saved[0].getName()), ShadowToast.getTextOfLatestToast());

        view(R.id.appstate_record_start).performClick();
        assertTrue(AppState.isRecording);
        // Stopping by hand clears the flag at once. The swap between the start and stop buttons
        // needs the idle that follows.
        view(R.id.appstate_record_stop).performClick();
        assertFalse(AppState.isRecording);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.appstate_record_start).getVisibility());
        assertEquals(View.GONE, view(R.id.appstate_record_stop).getVisibility());
        // Once recording has stopped, the same tab does turn the pager to page 1.
        view(R.id.scmain_tab_device).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void segmentsSwitchPanelsAndCameraButtonOpensCameraItem() throws Exception {
        openReady();
        view(R.id.appstate_panel_toggle).performClick();
        assertEquals(View.VISIBLE, view(R.id.appstate_panel).getVisibility());
        // Each segment bar's first child holds the segment buttons: four primary and three
        // secondary.
        ViewGroup primary = (ViewGroup) ((ViewGroup) view(R.id.primary_segments)).getChildAt(0);
        assertEquals(4, primary.getChildCount());
        primary.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, view(R.id.primary_page_2).getVisibility());
        assertEquals(View.GONE, view(R.id.primary_page_0).getVisibility());
        // The quality name is the device's record quality used as an index into the string array.
        String quality = activity.getResources().getStringArray(R.array.record_quality)[CCGlobal.device.getRecordQuality()];
        // Page 0 keeps its text while hidden, ending with the current quality's name.
        assertTrue(((TextView) view(R.id.primary_page_0)).getText().toString().endsWith(quality));

        ViewGroup secondary = (ViewGroup) ((ViewGroup) view(R.id.secondary_segments)).getChildAt(0);
        assertEquals(3, secondary.getChildCount());
        secondary.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, view(R.id.secondary_page_1).getVisibility());
        assertEquals(View.GONE, view(R.id.secondary_page_0).getVisibility());

        View cameraButton = view(R.id.primary_camera);
        cameraButton.performClick();
        // The camera button opens a popup; the application shadow keeps the latest one.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content holds its label in its second child.
        assertEquals(activity.getString(R.string.tab_camera),
                ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(1)).getText().toString());
    }

    /** A finger tap at the middle of the view, through the window: what lies on top gets it. */
    private void touch(View v) {
        // Pending layout and posts run first, so the location and size read below are final.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is taken in window coordinates, which is what the activity's dispatch
        // expects.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP fall at the same point 50 ms apart, with no meta state, which makes a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Click handlers posted by the touch run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panelShowsSettingsChangedWhileAnotherScreenWasInFront() throws Exception {
        openReady();
        String[] qualities = activity.getResources().getStringArray(R.array.record_quality);
        String[] exposures = activity.getResources().getStringArray(R.array.exposures);
        // The panel is filled after the camera becomes ready, so the test waits for the current
        // quality's name before changing it.
        Wait.until("panel filled", () -> ((TextView) view(R.id.primary_page_0)).getText().toString()
                .endsWith(qualities[CCGlobal.device.getRecordQuality()]));
        // Adding one and wrapping with the array length picks a different valid index; with three
        // qualities and current 2, it picks 0.
        int quality = (CCGlobal.device.getRecordQuality() + 1) % qualities.length;
        int exposure = (CCGlobal.device.getExposure() + 1) % exposures.length;
        controller.pause(); // the settings screen changes them
        // CCGlobal.device is shared, so the change made while paused is seen only if resume reads
        // it again.
        CCGlobal.device.setRecordQuality(quality);
        CCGlobal.device.setExposure(exposure);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) view(R.id.primary_page_0)).getText().toString().endsWith(qualities[quality]));
        assertTrue(((TextView) view(R.id.secondary_page_0)).getText().toString().endsWith(exposures[exposure]));
    }

    @Test
    public void settingsButtonOpensSettingsPanelToggleAndShareToast() throws Exception {
        openReady();
        // touch goes through the window rather than performClick, so a view covering the button
        // would take the tap and the check would fail.
        touch(view(R.id.appstate_setting)); // below the control screen's top bar
        // Robolectric records the intent instead of starting the activity, so the class name is
        // read from it.
        assertEquals(SCSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The toggle opens the panel and its extra part and hides itself.
        view(R.id.appstate_panel_toggle).performClick();
        assertEquals(View.VISIBLE, view(R.id.appstate_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.appstate_panel_extra).getVisibility());
        assertEquals(View.GONE, view(R.id.appstate_panel_toggle).getVisibility());
        // The handle hides the panel but leaves the extra part shown.
        view(R.id.appstate_panel_handle).performClick();
        assertEquals(View.GONE, view(R.id.appstate_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.appstate_panel_extra).getVisibility());

        view(R.id.appstate_share).performClick();
        assertEquals(activity.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
    }
}
