/*
 * Checks the settings page of the control screen, and the separate settings screen, against a live
 * connection to CameraStandIn made through CameraLink. setUp starts that link on a temporary card
 * folder, switches to online mode, clears the static factoryResetting flag and builds the control
 * activity. page then waits for a SettingFragment with a view and returns its list. The row
 * helpers build each child view from the adapter, and tap clicks by flat position, so none of them
 * depend on which rows are on screen.
 */
package com.lorrinia.sport.filedev;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.activity.SCMainFragmentActivity;
import com.lorrinia.sport.activity.SCSettingActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page of the control screen, and the settings screen opened over that screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Handed to CameraLink; the reset test checks its .camera/settings.properties, and the TF test
     * checks its total space.
     */
    private File card;
    private CameraLink link;
    private ActivityController<SCMainFragmentActivity> main;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        link = new CameraLink(card);
        CCGlobal.isOffLineMode = false;
        CCGlobal.isInitDevice = true;
        // The flag is static, so a reset in an earlier test would leave it set without this line.
        SCSettingActivity.factoryResetting = false;
        main = Robolectric.buildActivity(SCMainFragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Disconnects, drops the reply listener and stops the camera, so the next test can start
        // its own on a new port.
        link.close();
    }

    private static void until(String what, Callable<Boolean> cond) throws Exception {
        Wait.until(what, () -> {
            // Each poll first runs 200 ms of fake main-looper time, so posted UI work moves
            // forward between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cond.call();
        });
    }

    private static void tap(ExpandableListView list, int g, int c) {
        // No view is passed; the click needs only the flat position, which counts group headers.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String value(ExpandableListView list, int g, int c) {
        return ((TextView) row(list, g, c).findViewById(R.id.setting_item_tips)).getText().toString();
    }

    private static View row(ExpandableListView list, int g, int c) {
        // Builds a fresh view from the adapter with no convertView, so rows that are off screen
        // can still be read.
        return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
    }

    private static String label(ExpandableListView list, int g, int c) {
        return ((TextView) row(list, g, c).findViewById(R.id.setting_item_name)).getText().toString();
    }

    private static String content() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    private ExpandableListView page() throws Exception {
        until("settings page", () -> {
            // Waits until some SettingFragment has a view; the loop below then returns the first
            // SettingFragment's list, or null if there is none.
            for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof SettingFragment && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                return (ExpandableListView) f.getView().findViewById(R.id.setting_listview);
            }
        }
        return null;
    }

    @Test
    public void pageRow26ResetsTheCameraThenOffersToTurnWifiBackOn() throws Exception {
        ExpandableListView list = page();
        // The saved SSID list must hold UN-CAM before the reset, so that its absence afterwards
        // shows the reset removed it.
        assertTrue(CCGlobal.getDevicesSSIDsFromFile().contains("UN-CAM"));
        assertEquals("恢复出厂设置", label(list, 2, 6));
        // This row has no toggle; tapping it asks for confirmation first.
        assertEquals(View.GONE, row(list, 2, 6).findViewById(R.id.setting_item_toggle).getVisibility());
        tap(list, 2, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.midtips_confirm).performClick();
        // Waits for a dialog with a content view whose text is reseting_success_restart_app.
        until("retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && main.get().getString(R.string.reseting_success_restart_app).equals(content()));
        assertFalse("camera settings reset", new File(card, ".camera/settings.properties").exists());
        assertFalse(CCGlobal.getDevicesSSIDsFromFile().contains("UN-CAM"));
        WifiManager wifi = (WifiManager) main.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off after the reset; the confirm button turns it back on and finishes the
        // control screen.
        assertFalse(wifi.isWifiEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertTrue("control screen left", main.get().isFinishing());
    }

    @Test
    public void pageRows31And33AskBeforeLeaving() throws Exception {
        ExpandableListView list = page();
        assertEquals("退出", label(list, 3, 1));
        assertEquals("完全退出", label(list, 3, 3));
        // Cancelling the full-exit question must leave the screen open; confirming the plain exit
        // must finish it.
        tap(list, 3, 3);
        assertEquals(main.get().getString(R.string.sure_total_exit_app_then_recive_nothing), content());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(main.get().isFinishing());
        tap(list, 3, 1);
        assertEquals(main.get().getString(R.string.setting_sure_exit), content());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void settingsScreenOverTheControlScreenShowsTfCapacity() throws Exception {
        page();
        // The control screen is paused and stopped, as it is when another screen opens on top of
        // it.
        main.pause().stop();
        SCSettingActivity settings = Robolectric.buildActivity(SCSettingActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.setting_listview);
        // Row (3, 2) reads --/-- until the capacity arrives.
        until("TF row", () -> !value(list, 3, 2).equals("--/--"));
        // Shifting bytes right by 20 gives MiB, so 64 GiB becomes 65536, which getFileSizeInM2G
        // formats; only the total after the slash is compared.
        assertTrue(value(list, 3, 2), value(list, 3, 2).endsWith("/" + CCGlobal.getFileSizeInM2G(card.getTotalSpace() >> 20)));
    }
}
