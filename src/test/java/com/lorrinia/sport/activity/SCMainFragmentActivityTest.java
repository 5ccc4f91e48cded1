/*
 * Opens SCMainFragmentActivity under Robolectric against a CameraStandIn serving a temporary card
 * with one video and one photo. The tests check page switching, the busy overlay, the file
 * listing, card removal, loss of the link and orientation driven by the sensor. setUp sets
 * CCGlobal's static paths and device address before open() builds the activity, and open() then
 * waits for CCGlobal.isInitDevice to show the camera is ready. waitFor moves the main looper's
 * clock forward on each poll; without that, the pages' delayed retry messages would never run.
 */
package com.lorrinia.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.filedev.AppState;
import com.lorrinia.sport.filedev.FileDevFragment;
import com.lorrinia.sport.filedev.FileDevListener;
import com.lorrinia.sport.filedev.SettingFragment;
import com.lorrinia.sport.model.ItemState;
import com.lorrinia.sport.standin.CameraStandIn;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SCMainFragmentActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card;
    private CameraStandIn camera;
    private ActivityController<SCMainFragmentActivity> screen;
    private SCMainFragmentActivity activity;
    private SensorManager sensors;
    /**
     * Created once per test instance, but only the orientation test registers it with the
     * SensorManager.
     */
    private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        new File(card, "video").mkdir();
        new File(card, "photo").mkdir();
        // One file in each folder, so the file page's two groups hold two children in all.
        Files.write(new File(card, "video/2024_0101_v.mp4").toPath(), new byte[1000]);
        Files.write(new File(card, "photo/2024_0102.jpg").toPath(), new byte[1000]);
        CCGlobal.MEDIA_DIR = tmp.newFolder("media").getPath();
        CCGlobal.DOWNLOAD_DIR = tmp.newFolder("download").getPath();
        CCGlobal.THUMB_DIR = tmp.newFolder("thumb").getPath();
        camera = new CameraStandIn(card, 0);
        // start() returns the port the camera bound.
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + camera.start();
        // Other tests leave these statics set, so each is reset before the activity reads it.
        CCGlobal.device = null;
        CCGlobal.isOffLineMode = false;
        CCGlobal.isInitDevice = false;
        AppState.isRecording = false;
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy(); // its link watch ends too
        AppState.isRecording = false;
        // Sid 0 is sent when no device was ever found.
        UNTool.getInstance().sendDisConnectDevice(CCGlobal.device == null ? 0 : CCGlobal.device.getSid());
        // Cleared so that camera callbacks stop reaching the destroyed activity.
        UNTool.getInstance().setCallbackListener(null);
        camera.stop();
    }

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCMainFragmentActivity.class)
                .putExtra("ssid", "CAM-1");
        screen = Robolectric.buildActivity(SCMainFragmentActivity.class, intent).setup();
        activity = screen.get();
        // Most checks need the camera handshake done first, so every test opens through this wait.
        waitFor("camera found and ready", () -> CCGlobal.isInitDevice);
    }

    /** Wait.until, the main looper's clock going on too (the pages retry by delayed messages). */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        Wait.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    @Test
    public void threePagesSwitchByTabsAndRefuseWithBusyTip() throws Exception {
        open();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.viewPager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof AppState);
        assertTrue(pages.getItem(1) instanceof FileDevListener);
        assertTrue(pages.getItem(2) instanceof SettingFragment);

        activity.findViewById(R.id.scmain_tab_device).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The top bar is hidden while the device page is showing.
        assertEquals(View.GONE, activity.topBar.getVisibility());
        activity.findViewById(R.id.scmain_tab_wifi).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());

        // While recording, tab clicks and swipes are refused: the page stays at 2 and an overlay
        // appears, then hides once 3 s of looper time have passed.
        AppState.isRecording = true;
        activity.findViewById(R.id.scmain_tab_device).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        activity.viewPager.setCurrentItem(0); // a swipe is refused too
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
    }

    @Test
    public void cameraRepliesReachTheFilePageAndLostLinkIsReported() throws Exception {
        open();
        FileDevFragment files = ((FileDevListener) ((FragmentPagerAdapter) activity.viewPager.getAdapter())
                .getItem(1)).fileDevFragment;
        ExpandableListAdapter list = ((PullToRefreshExpandableListView) files.getView()
                .findViewById(R.id.local_listbg)).getRefreshableView().getExpandableListAdapter();
        // Group 0 plus group 1 must reach 2, the two files written to the card in setUp.
        waitFor("the card's files listed", () -> list.getChildrenCount(0) + list.getChildrenCount(1) == 2);

        assertTrue(card.renameTo(new File(card.getParentFile(), "card-out"))); // the card is taken out
        String removed = activity.getString(R.string.tfcard_removed);
        waitFor("card removed notice", () -> removed.equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so that only logs written after the camera stops can match.
        ShadowLog.clear();
        camera.stop();
        // Loss of the link shows up as this message under the CCGlobal tag.
        waitFor("link lost reported", () -> ShadowLog.getLogsForTag("CCGlobal").stream()
                .anyMatch(log -> log.msg.equals("sendConnectState(0)")));
    }

    @Test
    public void landscapeOnlyOnLivePageInMode2() throws Exception {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered before open() so the activity's listener is attached to it.
        shadowOf(sensors).addSensor(accel);
        open();

        tilt(9.8f); // 270 degrees, mode 1: portrait stays
        assertEquals(1, activity.getRequestedOrientation());
        activity.findViewById(R.id.scmain_more).performClick();
        // Clicking the popup's content allows landscape; until then a tilt leaves the screen in
        // portrait.
        activity.popupWindow.getContentView().performClick(); // landscape allowed
        tilt(-9.8f); // 90 degrees
        // Opposite tilts ask for different landscape values, 8 for -9.8 and 0 for 9.8, and the top
        // bar hides in landscape.
        assertEquals(8, activity.getRequestedOrientation());
        tilt(9.8f);
        assertEquals(0, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.topBar.getVisibility());

        activity.findViewById(R.id.scmain_tab_device).performClick();
        tilt(-9.8f);
        // On the device page a tilt keeps portrait.
        assertEquals(1, activity.getRequestedOrientation());

        activity.viewPager.setCurrentItem(0);
        EventBus.getDefault().post(new ItemState(1)); // recording starts: portrait again
        tilt(9.8f);
        assertEquals(1, activity.getRequestedOrientation());

        ItemState exit = new ItemState(); // settings left with a result: the screen closes
        exit.setSelected(true);
        EventBus.getDefault().post(exit);
        assertTrue(activity.isFinishing());
    }

    private void tilt(float x) {
        // Gravity only on the x axis: 9.8 is read as 270 degrees and -9.8 as 90, as the calls
        // above note.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[]{x, 0f, 0f}).setTimestamp(System.nanoTime()).build());
    }
}
