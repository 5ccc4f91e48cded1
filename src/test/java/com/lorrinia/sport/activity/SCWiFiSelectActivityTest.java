package com.lorrinia.sport.activity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SCWiFiSelectActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        for (String ssid : CCGlobal.getDevicesSSIDsFromFile()) {
            CCGlobal.deleteDevInfoInFileByUID(CCGlobal.getDeviceFromFileBySSID(ssid).getUid());
        }
        CCGlobal.device = null;
        SCWiFiSelectActivity.scanStatus = -1;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A camera the app has found once (saved by the search), with the password given. */
    private void saveCamera(String ssid, String pwd) throws Exception {
        File card = tmp.newFolder();
        new File(card, ".camera").mkdirs();
        Files.write(new File(card, ".camera/device.properties").toPath(),
                ("uid=UID-" + ssid + "\nssid=" + ssid + "\nfirmware=V1\n").getBytes("UTF-8"));
        CameraLink link = new CameraLink(card);
        link.await(41013); // its settings, asked for after the search
        link.close();
        CCGlobal.device = null;
        CCGlobal.modifyDevValueInFileBySSID(ssid, "ssidpwd", pwd);
    }

    private void scan(ScanResult... results) {
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    private static ScanResult ap(String ssid, String caps, int rssi) {
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", caps, rssi, 2412);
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

    private SCWiFiSelectActivity open() {
        SCWiFiSelectActivity activity = Robolectric.buildActivity(SCWiFiSelectActivity.class).setup().get();
        idle(2);
        return activity;
    }

    private static ExpandableListView list(SCWiFiSelectActivity activity) {
        return ((PullToRefreshExpandableListView) activity.findViewById(R.id.wifi_list)).getRefreshableView();
    }

    /** The row of group 1 that shows this SSID. */
    private static View row(SCWiFiSelectActivity activity, String ssid) {
        ExpandableListView lv = list(activity);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.wifi_child_name);
            if (name != null && ssid.equals(name.getText().toString())
                    && lv.getChildAt(i).findViewById(R.id.wifi_child_state).getVisibility() == View.VISIBLE) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    private static String state(View row) {
        return ((TextView) row.findViewById(R.id.wifi_child_state)).getText().toString();
    }

    private static void tap(SCWiFiSelectActivity activity, String ssid) {
        ExpandableListView lv = list(activity);
        View row = row(activity, ssid);
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }

    @Test
    public void scanListsCamerasWithLockLevelSavedAndOffline() throws Exception {
        saveCamera("CAM-SAVED", "secret88");
        saveCamera("CAM-AWAY", "secret99");
        scan(ap("CAM-LOCK", "[WPA2-PSK-CCMP][ESS]", -40), ap("CAM-SAVED", "[ESS]", -90));
        ShadowWifiManager.setSignalLevelInPercent(1f); // Robolectric's level comes from this, not the RSSI
        SCWiFiSelectActivity activity = open();

        View locked = row(activity, "CAM-LOCK");
        assertEquals(app.getString(R.string.wifi_protected), state(locked));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.wifi_child_lock).getVisibility());
        assertEquals(R.drawable.wifi_lv_high,
                shadowOf(locked.findViewById(R.id.wifi_child_level).getBackground()).getCreatedFromResId());
        View saved = row(activity, "CAM-SAVED");
        assertEquals(app.getString(R.string.saved), state(saved));
        assertEquals(View.GONE, saved.findViewById(R.id.wifi_child_lock).getVisibility());
        assertEquals(app.getString(R.string.offline), state(row(activity, "CAM-AWAY")));
        assertEquals(3, activity.wifiListAdapter.getChildrenCount(1));

        // the scan repeats: a camera coming into range shows up, the saved one that left goes offline
        scan(ap("CAM-LOCK", "[WPA2-PSK-CCMP][ESS]", -40), ap("CAM-AWAY", "[WPA2-PSK-CCMP][ESS]", -60));
        idle(2);
        assertEquals(app.getString(R.string.saved), state(row(activity, "CAM-AWAY")));
        assertEquals(app.getString(R.string.offline), state(row(activity, "CAM-SAVED")));
        assertEquals(3, activity.wifiListAdapter.getChildrenCount(1));
    }

    @Test
    public void wifiOffPromptTurnsItOnAndLocationPromptOpensSettings() {
        scan(ap("CAM-LOCK", "[WPA2-PSK-CCMP][ESS]", -40));
        wifi.setWifiEnabled(false);
        SCWiFiSelectActivity activity = open();
        assertTrue(activity.tipDialog.isShowing());
        assertEquals(app.getString(R.string.wifi_closed_sure_open),
                ((TextView) activity.tipDialog.findViewById(R.id.midtips_content)).getText().toString());
        assertNull(row(activity, "CAM-LOCK"));
        activity.tipDialog.findViewById(R.id.midtips_confirm).performClick();
        assertEquals(app.getString(R.string.opening_wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.isWifiEnabled());
        idle(4); // the scan follows 3 s later
        assertNotNull(row(activity, "CAM-LOCK"));

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = open();
        assertEquals(app.getString(R.string.gps_closed_sure_open),
                ((TextView) activity.tipDialog.findViewById(R.id.midtips_content)).getText().toString());
        assertNotNull(row(activity, "CAM-LOCK")); // the scan still goes ahead
        activity.tipDialog.findViewById(R.id.midtips_confirm).performClick();
        assertFalse(activity.tipDialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, 0, null); // back with location still off
        assertTrue(activity.tipDialog.isShowing());
        activity.tipDialog.dismiss();
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertFalse(activity.tipDialog.isShowing());
    }

    @Test
    public void newCameraRefusesShortPasswordThenJoinsAndEnters() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        joined("HomeNet", 5);
        scan(ap("CAM-LOCK", "[WPA2-PSK-CCMP][ESS]", -40), ap("HomeNet", "[WPA2-PSK-CCMP][ESS]", -40));
        SCWiFiSelectActivity activity = open();
        tap(activity, "CAM-LOCK");
        assertTrue(activity.passwordDialog.isShowing());
        EditText edit = (EditText) activity.passwordDialog.findViewById(R.id.password_input_edit);
        edit.setText("short");
        activity.passwordDialog.findViewById(R.id.password_input_confirm).performClick();
        assertTrue(activity.passwordDialog.isShowing());
        assertEquals(View.VISIBLE, activity.passwordDialog.findViewById(R.id.password_input_tip).getVisibility());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        edit.setText("goodpass1");
        activity.passwordDialog.findViewById(R.id.password_input_confirm).performClick();
        assertFalse(activity.passwordDialog.isShowing());
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"CAM-LOCK\"", config.SSID);
        assertEquals("\"goodpass1\"", config.preSharedKey);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog

        // the host: the phone joins the camera's network
        joined("CAM-LOCK", config.networkId);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle(6);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCMainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("CAM-LOCK", main.getStringExtra("ssid"));
        assertFalse(CCGlobal.isOffLineMode);
        assertEquals(config.networkId, SCWiFiSelectActivity.scanStatus);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCameraJoinTimesOutAndForgetsItsPassword() throws Exception {
        saveCamera("CAM-SAVED", "secret88");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        joined("HomeNet", 5);
        scan(ap("CAM-SAVED", "[WPA2-PSK-CCMP][ESS]", -40));
        SCWiFiSelectActivity activity = open();
        tap(activity, "CAM-SAVED");
        assertNull(activity.passwordDialog);
        assertEquals("\"secret88\"", wifi.getConfiguredNetworks().get(0).preSharedKey);

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)); // no network comes up
        idle(20);
        assertEquals(String.format(app.getString(R.string.connect_wifi_overtime), "CAM-SAVED"),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", CCGlobal.getDeviceFromFileBySSID("CAM-SAVED").getSsidPwd());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(activity, "CAM-SAVED"); // asks again
        assertTrue(activity.passwordDialog.isShowing());
    }

    @Test
    public void cameraAlreadyJoinedEntersAtOnce() throws Exception {
        saveCamera("CAM-SAVED", "secret88");
        joined("CAM-SAVED", 7);
        scan(ap("CAM-SAVED", "[WPA2-PSK-CCMP][ESS]", -40));
        SCWiFiSelectActivity activity = open();
        tap(activity, "CAM-SAVED");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCMainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertEquals(7, SCWiFiSelectActivity.scanStatus); // the network the settings forget
    }

    @Test
    public void savedCameraOutOfRangeEntersOfflineAfterConfirm() throws Exception {
        saveCamera("CAM-AWAY", "secret99");
        scan(ap("CAM-LOCK", "[WPA2-PSK-CCMP][ESS]", -40));
        SCWiFiSelectActivity activity = open();
        tap(activity, "CAM-AWAY");
        assertTrue(activity.offlineDialog.isShowing());
        assertTrue(((TextView) activity.offlineDialog.findViewById(R.id.content)).getText().toString()
                .startsWith("CAM-AWAY"));
        activity.offlineDialog.findViewById(R.id.confirm).performClick();
        assertTrue(CCGlobal.isOffLineMode);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("CAM-AWAY", main.getStringExtra("ssid"));

        SCMainFragmentActivity screen = Robolectric.buildActivity(SCMainFragmentActivity.class, main).setup().get();
        idle(1);
        assertEquals("UID-CAM-AWAY", CCGlobal.device.getUid()); // the saved camera, not searched
        assertEquals(View.GONE, screen.findViewById(R.id.filedev_tab_device).getVisibility());
        CCGlobal.isOffLineMode = false;
    }
}
