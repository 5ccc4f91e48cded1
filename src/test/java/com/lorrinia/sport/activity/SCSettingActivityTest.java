/*
 * Robolectric tests for SCSettingActivity, run against a CameraLink whose camera keeps its
 * settings in a properties file on a temporary card. setUp seeds three values in that file, resets
 * the shared CCGlobal flags and builds the screen. Each test then reads rows through the list
 * adapter, taps rows or toggles, and checks the toasts, dialogs, stored properties or broadcasts
 * that follow. Requests to the camera are answered off the main thread, so the tests poll with
 * until(), which also moves the main looper's clock on. tearDown closes the link so that it cannot
 * answer a later test.
 */
package com.lorrinia.sport.activity;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.adapter.PortraitSetDialogListAdapter;
import com.meltelin.un.tool.CameraLink;
import com.meltelin.un.tool.util.CCGlobal;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SCSettingActivityTest {

    /**
     * Holds a fresh card directory for each test, so stored settings never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card;
    /**
     * The simulated camera: it reads and writes card/.camera/settings.properties, the same file
     * stored() reads.
     */
    private CameraLink link;
    private SCSettingActivity act;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        // The .camera directory must exist before the properties are written into it.
        new File(card, ".camera").mkdirs();
        Properties p = new Properties();
        p.setProperty("40961", "2"); // quality 1080P 60fps
        p.setProperty("41028", "2"); // delayed recording 2 s
        p.setProperty("40989", "1"); // camera option on (toggle 2:9)
        p.store(new FileOutputStream(new File(card, ".camera/settings.properties")), null);
        link = new CameraLink(card);
        // Both flags are static and some tests change them, so each test sets them again before
        // the activity is built.
        CCGlobal.isOffLineMode = false;
        CCGlobal.isInitDevice = true;
        // Static as well; it is cleared so that a reset left over from an earlier test does not
        // change this screen.
        SCSettingActivity.factoryResetting = false;
        act = Robolectric.buildActivity(SCSettingActivity.class).setup().get();
        list = (ExpandableListView) act.findViewById(R.id.setting_listview);
    }

    @After
    public void tearDown() {
        link.close();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    static void until(String what, Callable<Boolean> cond) throws Exception {
        // Each probe idles the main looper for 200 ms of simulated time first, so posted replies
        // and delayed work run between checks.
        Wait.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cond.call();
        });
    }

    private View row(int g, int c) {
        // Builds a child view straight from the adapter rather than finding one on screen, so it
        // always shows the adapter's current data even for rows that were never laid out.
        return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
    }

    private String value(int g, int c) {
        return ((TextView) row(g, c).findViewById(R.id.setting_item_tips)).getText().toString();
    }

    private ToggleButton toggle(int g, int c) {
        return (ToggleButton) row(g, c).findViewById(R.id.setting_item_toggle);
    }

    private void tap(int g, int c) {
        // The group and child are packed and then turned into a flat list position, which is what
        // performItemClick takes; the idle runs what the click posted.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label(int array, int i) {
        return act.getResources().getStringArray(array)[i];
    }

    private String str(int id) {
        return act.getString(id);
    }

    private Properties stored() throws Exception {
        Properties p = new Properties();
        File f = new File(card, ".camera/settings.properties");
        // A missing file, as after a factory reset, gives empty Properties instead of an
        // exception.
        if (f.exists()) {
            p.load(new FileInputStream(f));
        }
        return p;
    }

    private void confirmLatest(int button) {
        // Clicks the given button of the dialog shown last and then runs what the click posted.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheCameraValuesOnceItsAllConfigReplyArrives() throws Exception {
        // Quality 2 in setUp maps to index 2 of record_quality; the other rows are checked only
        // after this one proves the all-config reply has arrived.
        until("all-config reply shown", () -> value(0, 0).equals(label(R.array.record_quality, 2)));
        assertEquals(label(R.array.record_delay_times, 2), value(0, 2));
        // Nothing is stored for the duration row, so it shows index 0 of record_durations.
        assertEquals(label(R.array.record_durations, 0), value(0, 1));
        assertTrue("camera option toggle 2:9", toggle(2, 9).isChecked());
        // No Wi-Fi key is seeded, yet the toggle is on: the camera reports its Wi-Fi as on.
        assertTrue("camera Wi-Fi on", toggle(2, 6).isChecked());
        assertFalse(toggle(0, 4).isChecked());
    }

    @Test
    public void pickerTicksCurrentValueSendsChoiceAndClearsTheExcludedOne() throws Exception {
        until("values", () -> value(0, 2).equals(label(R.array.record_delay_times, 2)));
        tap(0, 1);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.portrait_set_list);
        // The picker ticks the current duration, index 0, since no duration was stored.
        assertEquals(0, ((PortraitSetDialogListAdapter) options.getAdapter()).getSelectedIndex());
        // Picking index 2 writes 40963=2, and the camera resets the 41028 delay to 0, since the
        // two values exclude each other.
        options.performItemClick(null, 2, 0);
        until("set result toast", () -> str(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", stored().getProperty("40963"));
        assertEquals("0", stored().getProperty("41028"));
        assertEquals(label(R.array.record_durations, 2), value(0, 1));
        // Both rows are rebuilt from the new values: duration index 2, and the delay back at index
        // 0.
        assertEquals(label(R.array.record_delay_times, 0), value(0, 2));
    }

    @Test
    public void toggleSendsOffAndTheCameraKeepsIt() throws Exception {
        until("values", () -> toggle(2, 9).isChecked());
        ToggleButton t = toggle(2, 9);
        t.performClick();
        // The click sends 0 for 40989, seeded as 1; the toggle must stay off once the camera's
        // reply is shown.
        until("stored off", () -> "0".equals(stored().getProperty("40989")));
        until("set result toast", () -> str(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(toggle(2, 9).isChecked());
    }

    @Test
    public void timeSyncSendsThePhonesClock() throws Exception {
        until("values", () -> value(0, 0).equals(label(R.array.record_quality, 2)));
        tap(2, 6);
        until("sync toast", () -> (str(R.string.set_synctime) + str(R.string.success)).equals(ShadowToast.getTextOfLatestToast()));
        // The camera stores the offset in seconds between its clock and the phone's; up to 5 s
        // allows for the time the request takes.
        long offset = Long.parseLong(stored().getProperty("time_offset"));
        assertTrue("camera clock off by " + offset + " s", Math.abs(offset) <= 5);
    }

    @Test
    public void closingCameraWifiAsksThenTheScreenLeaves() throws Exception {
        until("values", () -> toggle(2, 6).isChecked());
        toggle(2, 6).performClick();
        // Turning the camera's Wi-Fi off first asks for confirmation; only the confirm button
        // sends the command.
        confirmLatest(R.id.midtips_confirm);
        until("screen closed after the Wi-Fi off", () -> act.isFinishing());
        try (java.net.Socket s = new java.net.Socket()) {
            // The port is the part after the colon of CCGlobal.DEVICE_ADDRESS; a refused
            // connection within 1000 ms throws IOException, which is the expected path.
            s.connect(new java.net.InetSocketAddress("127.0.0.1", Integer.parseInt(CCGlobal.DEVICE_ADDRESS.split(":")[1])), 1000);
            throw new AssertionError("camera still on the network");
        } catch (java.io.IOException expected) {
            // the camera's Wi-Fi is off
        }
    }

    @Test
    public void formatEmptiesTheCardAndRefreshesTheFileList() throws Exception {
        new File(card, "video").mkdirs();
        new File(card, "video/a.mp4").createNewFile();
        new File(card, "b.jpg").createNewFile();
        until("values", () -> value(0, 0).equals(label(R.array.record_quality, 2)));
        // One more simulated second runs any work still pending from setup, so it cannot be mixed
        // up with the format.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the recorded broadcasts first means a refresh found later can only have come
        // from the format.
        shadowOf(app).clearBroadcastIntents();
        tap(3, 0);
        confirmLatest(R.id.midtips_confirm);
        // A length of 1 means only .camera is left, so a.mp4, the video directory and b.jpg have
        // all gone.
        until("card emptied", () -> card.list().length == 1);
        until("file list refresh", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "refresh_list_filter".equals(i.getAction())));
    }

    @Test
    public void factoryResetForgetsTheSavedCameraAndItsNetwork() throws Exception {
        until("values", () -> value(0, 0).equals(label(R.array.record_quality, 2)));
        // The camera counts as saved on the phone before the reset, which is why its removal
        // afterwards means something.
        assertTrue(CCGlobal.getDevicesSSIDsFromFile().contains("UN-CAM"));
        tap(3, 1);
        confirmLatest(R.id.midtips_confirm);
        until("reset dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && str(R.string.reseting_success_restart_app).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.content)).getText().toString()));
        assertFalse("camera settings reset", new File(card, ".camera/settings.properties").exists());
        assertFalse(CCGlobal.getDevicesSSIDsFromFile().contains("UN-CAM"));
        WifiManager wifi = (WifiManager) act.getSystemService(android.content.Context.WIFI_SERVICE);
        // The reset turns the phone's Wi-Fi off while the restart dialog shows; the dialog's
        // confirm turns it back on and closes the screen.
        assertFalse(wifi.isWifiEnabled());
        confirmLatest(R.id.confirm);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(act.isFinishing());
    }

    @Test
    public void wifiPasswordTooShortIsRefusedAndAGoodOneStored() throws Exception {
        until("values", () -> value(0, 0).equals(label(R.array.record_quality, 2)));
        tap(2, 5);
        // The password row starts SCWiFiPwdSetActivity for a result, and its intent is taken to
        // build that screen here.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SCSettingActivity.REQUEST_CODE_WIFI_SET, started.requestCode);
        ActivityController<SCWiFiPwdSetActivity> pwdScreen = Robolectric.buildActivity(SCWiFiPwdSetActivity.class, started.intent).setup();
        SCWiFiPwdSetActivity pwd = pwdScreen.get();
        EditText edit = (EditText) pwd.findViewById(R.id.wifi_pwd_edit);
        // A 7-character password is refused with the wifi_pwd_rule toast and the screen stays
        // open; the 11-character one with spaces is then accepted.
        edit.setText("short12");
        pwd.findViewById(R.id.wifi_pwd_confirm).performClick();
        assertEquals(str(R.string.wifi_pwd_rule), ShadowToast.getTextOfLatestToast());
        edit.setText("new pass 42");
        pwd.findViewById(R.id.wifi_pwd_confirm).performClick();
        until("password set", () -> pwd.isFinishing());
        assertEquals("new pass 42", stored().getProperty("wifi_password"));
        assertEquals(SCSettingActivity.RESULT_CODE_WIFI_SET_OK, shadowOf(pwd).getResultCode());
        // stopped, as Android stops a finished screen: its connection monitor must not close a later test's link
        pwdScreen.pause().stop().destroy();
        // Hands the OK result back to the settings screen, which then shows the restart dialog and
        // forgets the saved camera.
        shadowOf(act).receiveResult(started.intent, SCSettingActivity.RESULT_CODE_WIFI_SET_OK, null);
        assertEquals(str(R.string.wifi_set_success_restart_app),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertFalse(CCGlobal.getDevicesSSIDsFromFile().contains("UN-CAM"));
    }

    @Test
    public void infoScreenResultAsksTheCameraForItsSettingsAgain() throws Exception {
        until("values", () -> value(0, 0).equals(label(R.array.record_quality, 2)));
        tap(2, 7);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SCInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        // Changes quality to 4 from the camera's side, as a change made outside this screen.
        link.send(40961, com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(4), 4); // changed on the camera
        until("stored", () -> "4".equals(stored().getProperty("40961")));
        // Any result from the info screen, here 0, makes the activity ask for all settings again,
        // so the row moves from index 2 to 4.
        shadowOf(act).receiveResult(started.intent, 0, null);
        until("new all-config shown", () -> value(0, 0).equals(label(R.array.record_quality, 4)));
    }

    @Test
    public void offlineOrNotReadyRefusesAndTogglesFlipBackButCloseStillWorks() throws Exception {
        // In offline mode a row tap is refused with a toast and a toggle is flipped back, so no
        // command goes out.
        CCGlobal.isOffLineMode = true;
        tap(0, 0);
        assertEquals(str(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        ToggleButton mute = toggle(0, 4);
        mute.performClick();
        assertFalse("flipped back", mute.isChecked());
        assertEquals(str(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        CCGlobal.isOffLineMode = false;
        // Online but with the device not initialised gives a different toast.
        CCGlobal.isInitDevice = false;
        tap(1, 0);
        assertEquals(str(R.string.device_is_preparing), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // The close row at 3:3 still finishes the screen while the device is not ready.
        tap(3, 3);
        assertTrue(act.isFinishing());
    }
}
