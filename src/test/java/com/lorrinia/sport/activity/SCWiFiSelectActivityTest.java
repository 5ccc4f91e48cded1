/*
 * Robolectric tests for SCWiFiSelectActivity, the screen that lists camera Wi-Fi networks, with
 * their saved and offline states, and joins one. setUp clears the cameras saved on the phone and
 * puts the phone on HomeNet with GPS on; saveCamera records a camera through a simulated
 * CameraLink search. Each test sets scan results, opens the screen, taps a row and then plays the
 * phone's side by changing connection info or the active network and sending a Wi-Fi state
 * broadcast. It then checks the password, offline and tip dialogs, the stored passwords, the
 * configured networks and whether the control screen was started with the camera's SSID.
 */
package com.lorrinia.sport.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.adapter.WifiExpandableListAdapter;
import com.meltelin.un.tool.CameraLink;
import com.meltelin.un.tool.util.CCGlobal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SCWiFiSelectActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private WifiManager wifi;
    private ConnectivityManager cm;
    private SCWiFiSelectActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at the start, so nothing counts as joined until a test sets one.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The saved cameras live in a file that outlives each test, so they are removed one by
        // one, by UID.
        for (String ssid : CCGlobal.getDevicesSSIDsFromFile()) {
            CCGlobal.deleteDevInfoInFileByUID(CCGlobal.getDeviceFromFileBySSID(ssid).getUid());
        }
        // A static field that the activity sets when it joins, so it is reset before each test.
        SCWiFiSelectActivity.connectedNetworkId = -1;
        joined("HomeNet", 5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A camera the app has found once (the search saves it), with this password stored. */
    private void saveCamera(String ssid, String pwd) throws Exception {
        File card = tmp.newFolder();
        new File(card, ".camera").mkdirs();
        // These properties are what CameraLink reports as the camera's UID, SSID and firmware.
        Files.write(new File(card, ".camera/device.properties").toPath(),
                ("uid=UID-" + ssid + "\nssid=" + ssid + "\nfirmware=V1\n").getBytes("UTF-8"));
        CameraLink link = new CameraLink(card);
        // Waiting for request 41013 means the app's search has finished and saved the camera
        // before the link is closed.
        link.await(41013); // the settings, asked for after the search
        link.close();
        // Clears the current device left by the search, so the camera is only saved, not selected.
        CCGlobal.device = null;
        CCGlobal.modifyDevValueInFileBySSID(ssid, "ssidpwd", pwd);
    }

    private void scan(String... ssids) {
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            // Every result has the same BSSID, WPA2 security, -40 RSSI and 2412 MHz, so only the
            // SSID tells them apart.
            results[i] = ShadowScanResult.newInstance(ssids[i], "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
        }
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    private void joined(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void open() {
        activity = Robolectric.buildActivity(SCWiFiSelectActivity.class).setup().get();
        // Two simulated seconds let the first scan and the list update run.
        idle(2);
    }

    private static String text(Object root, int id) {
        // Dialogs and views both have findViewById but share no type, so the root is cast either
        // way.
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The scanned or saved row (group 1) of this SSID, or null. */
    private View row(String ssid) {
        ExpandableListView lv = ((PullToRefreshExpandableListView) activity.findViewById(R.id.wifi_list)).getRefreshableView();
        // The list makes child views only once it is laid out; 480x2000 is tall enough for every
        // row in these tests.
        lv.layout(0, 0, 480, 2000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Group headers have no name view, so only child rows are compared.
            if (row.findViewById(R.id.wifi_child_name) != null && ssid.equals(text(row, R.id.wifi_child_name))) {
                return row;
            }
        }
        return null;
    }

    private String state(String ssid) {
        return text(row(ssid), R.id.wifi_child_state);
    }

    /** The control screen was opened: its intent. */
    private Intent entered() {
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCMainFragmentActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private void tap(String ssid) {
        View row = row(ssid);
        ExpandableListView lv = (ExpandableListView) row.getParent();
        // The position is taken from the row's own list, so the click reaches the same child that
        // row() found.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }

    private void confirmPassword(String password) {
        ((EditText) activity.passwordDialog.findViewById(R.id.password_input_edit)).setText(password);
        activity.passwordDialog.findViewById(R.id.password_input_confirm).performClick();
    }

    @Test
    public void scanListsCamerasWithLockLevelSavedAndOffline() throws Exception {
        saveCamera("CAM-SAVED", "secret88");
        saveCamera("CAM-AWAY", "secret99");
        scan("CAM-LOCK", "CAM-SAVED");
        // With 1f the shadow reports the top signal level, which the adapter shows as
        // wifi_lv_high.
        ShadowWifiManager.setSignalLevelInPercent(1f); // Robolectric's level comes from this, not the RSSI
        open();
        View locked = row("CAM-LOCK");
        assertEquals(app.getString(R.string.wifi_protected), state("CAM-LOCK"));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.wifi_child_lock).getVisibility());
        assertEquals(R.drawable.wifi_lv_high,
                shadowOf(locked.findViewById(R.id.wifi_child_level).getBackground()).getCreatedFromResId());
        assertEquals(app.getString(R.string.saved), state("CAM-SAVED"));
        // CAM-AWAY is saved but not in the scan, so it is listed as offline.
        assertEquals(app.getString(R.string.offline), state("CAM-AWAY"));

        scan("CAM-LOCK", "CAM-AWAY"); // the scan repeats: one comes into range, the other leaves
        idle(2);
        assertEquals(app.getString(R.string.saved), state("CAM-AWAY"));
        assertEquals(app.getString(R.string.offline), state("CAM-SAVED"));
        // Three children: the two scanned cameras plus CAM-SAVED, which stays listed as offline
        // while out of range.
        assertEquals(3, activity.wifiListAdapter.getChildrenCount(1));
    }

    @Test
    public void wifiOffPromptTurnsItOnAndLocationPromptOpensSettings() {
        scan("CAM-LOCK");
        // With Wi-Fi off, opening the screen shows the tip asking to turn it on.
        wifi.setWifiEnabled(false);
        open();
        assertEquals(app.getString(R.string.wifi_closed_sure_open), text(activity.tipDialog, R.id.midtips_content));
        activity.tipDialog.findViewById(R.id.midtips_confirm).performClick();
        assertEquals(app.getString(R.string.opening_wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.isWifiEnabled());
        // Four seconds passes the 3 s delay before the scan, so the row then exists.
        idle(4); // the scan follows 3 s later
        assertNotNull(row("CAM-LOCK"));

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers must be off; one, as checked later, is enough to pass.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        assertEquals(app.getString(R.string.gps_closed_sure_open), text(activity.tipDialog, R.id.midtips_content));
        activity.tipDialog.findViewById(R.id.midtips_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, 0, null); // back with location still off
        // A result while location is still off brings the tip back; once the network provider is
        // on, the same result leaves it closed.
        assertTrue(activity.tipDialog.isShowing());
        activity.tipDialog.dismiss();
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertFalse(activity.tipDialog.isShowing());
    }

    @Test
    public void newCameraRefusesShortPasswordThenJoinsAndEnters() {
        scan("CAM-LOCK", "HomeNet");
        open();
        tap("CAM-LOCK");
        // A 5-character password keeps the dialog open with its tip and adds no network.
        confirmPassword("short");
        assertTrue(activity.passwordDialog.isShowing());
        assertEquals(View.VISIBLE, activity.passwordDialog.findViewById(R.id.password_input_tip).getVisibility());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        confirmPassword("goodpass1");
        assertFalse(activity.passwordDialog.isShowing());
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps SSID and key inside double quotes.
        assertEquals("\"CAM-LOCK\"", config.SSID);
        assertEquals("\"goodpass1\"", config.preSharedKey);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog

        joined("CAM-LOCK", config.networkId); // the host: the phone is on the camera's network
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Six seconds gives the activity time to see the connection and start the control screen.
        idle(6);
        assertEquals("CAM-LOCK", entered().getStringExtra("ssid"));
        assertEquals(config.networkId, SCWiFiSelectActivity.connectedNetworkId);
        // The password is saved with the camera only after the join has worked.
        assertEquals("goodpass1", CCGlobal.getDeviceFromFileBySSID("CAM-LOCK").getSsidPwd());
    }

    @Test
    public void savedCameraJoinTimesOutForgetsPasswordAndEntersWhenAlreadyOn() throws Exception {
        saveCamera("CAM-SAVED", "secret88");
        scan("CAM-SAVED");
        open();
        tap("CAM-SAVED");
        // With a stored password the activity joins straight away, so no password dialog is made.
        assertNull(activity.passwordDialog);
        assertEquals("\"secret88\"", wifi.getConfiguredNetworks().get(0).preSharedKey);

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)); // no network comes up
        // 20 s with no network passes the join timeout, which toasts and clears the stored
        // password to an empty string.
        idle(20);
        assertEquals(String.format(app.getString(R.string.connect_wifi_overtime), "CAM-SAVED"),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", CCGlobal.getDeviceFromFileBySSID("CAM-SAVED").getSsidPwd());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap("CAM-SAVED"); // asks again, and the phone's network takes the corrected password
        confirmPassword("secret77");
        // The new password replaces the old network instead of adding a second one.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"secret77\"", wifi.getConfiguredNetworks().get(0).preSharedKey);

        // the phone is on the camera already: it enters at once
        joined("CAM-SAVED", 7);
        idle(1);
        tap("CAM-SAVED");
        entered();
        assertEquals(7, SCWiFiSelectActivity.connectedNetworkId); // the network the settings forget
    }

    @Test
    public void savedCameraOutOfRangeEntersOfflineAfterConfirm() throws Exception {
        saveCamera("CAM-AWAY", "secret99");
        scan("CAM-LOCK");
        open();
        tap("CAM-AWAY");
        // The offline dialog text starts with the SSID of the tapped camera.
        assertTrue(text(activity.offlineDialog, R.id.content).startsWith("CAM-AWAY"));
        activity.offlineDialog.findViewById(R.id.confirm).performClick();
        assertTrue(CCGlobal.isOffLineMode);
        Intent main = entered();
        assertEquals("CAM-AWAY", main.getStringExtra("ssid"));

        SCMainFragmentActivity screen = Robolectric.buildActivity(SCMainFragmentActivity.class, main).setup().get();
        idle(1);
        // The control screen loads the saved device for CAM-AWAY from the file, since no search
        // ran.
        assertEquals("UID-CAM-AWAY", CCGlobal.device.getUid()); // the saved camera, not searched
        assertEquals(View.GONE, screen.findViewById(R.id.filedev_tab_device).getVisibility());
        // Both are static, so they are reset here for later tests.
        CCGlobal.isOffLineMode = false;
        CCGlobal.device = null;
    }

    @Test
    public void mobileDataIsNoJoinOfTheCamera() {
        scan("CAM-LOCK");
        open();
        tap("CAM-LOCK");
        confirmPassword("goodpass1");
        // A mobile network that is active does not count as the camera's Wi-Fi, so the join times
        // out.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle(20);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(String.format(app.getString(R.string.connect_wifi_overtime), "CAM-LOCK"),
                ShadowToast.getTextOfLatestToast());
        // A failed join never saves the camera.
        assertNull(CCGlobal.getDeviceFromFileBySSID("CAM-LOCK"));
    }

    @Test
    public void savedCamerasAreListedWithoutAScanList() {
        scan();
        open();
        // Built directly with an empty scan list and null for both middle arguments, so group 1
        // only holds the one saved SSID.
        WifiExpandableListAdapter adapter = new WifiExpandableListAdapter(activity, "", null, null, Arrays.asList("CAM-AWAY"));
        assertEquals(1, adapter.getChildrenCount(1));
        View row = adapter.getChildView(1, 0, true, null, null);
        assertEquals("CAM-AWAY", text(row, R.id.wifi_child_name));
        assertEquals(app.getString(R.string.offline), text(row, R.id.wifi_child_state));
    }
}
