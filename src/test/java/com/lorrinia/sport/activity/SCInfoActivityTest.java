/*
 * Drives SCInfoActivity under Robolectric and checks its app-update and firmware-update buttons
 * from end to end. Packages come from an UpdateServerStandIn, from raw replies written by hand, or
 * from files already placed in the download folder, and uploads go to a CameraLink backed by a
 * temporary folder. setUp fills CCGlobal's shared static fields (download folder, app version,
 * offline flag, an unreachable device address, a device version), and each test overrides some of
 * them before start() builds the activity, which reads them as it is created. Outcomes are seen
 * through toasts, dialogs, started intents and written files, polled with Wait.until because
 * transfers finish on other threads.
 */
package com.lorrinia.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.model2.DeviceInfo;
import com.lorrinia.sport.standin.UpdateServerStandIn;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App and firmware updates from the update-server stand-in, firmware upload to the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SCInfoActivityTest {

    /**
     * Firmware file name that the tests both serve and place ahead of time in CCGlobal.UPDATE_DIR;
     * the upload tests expect the activity to pick it up from there under this exact name.
     */
    private static final String FW = "fullhhhhhhhhhh_img.fex";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by serve(), so it is null in tests that never call it, which is why tearDown checks
     * it.
     */
    private UpdateServerStandIn server;
    /**
     * Opened only by the upload tests; its folder plays the camera's card, and an uploaded
     * firmware ends up there as .camera/firmware.bin.
     */
    private CameraLink link;
    private ActivityController<SCInfoActivity> controller;
    private SCInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh, empty download folder per test, so checks such as "the file does not exist" or
        // "the folder has zero entries" see only what this test's activity wrote.
        CCGlobal.UPDATE_DIR = tmp.newFolder("update").getPath();
        CCGlobal.APP_VERSION_NAME = "1.0.0";
        // Offline is the default here because the update checks run only in that mode; the tests
        // that talk to the camera set it back to false before start().
        CCGlobal.isOffLineMode = true;
        // not joined to a camera: its address is a closed loopback port
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + closed.getLocalPort();
        // Closing the socket before any test runs is what makes the port refuse connections; left
        // open, it would accept them.
        closed.close();
        // The device version "V1.0.0" is what the firmware row shows and what the served firmware
        // target is compared against.
        CCGlobal.device = new DeviceInfo("CAM-1", "12345678", "V1.0.0");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        if (link != null) {
            link.close();
        }
        // serve() and answerOnce() set this property; clearing it keeps a later test from reaching
        // a server that has already been shut down.
        System.clearProperty("un.update.address");
        CCGlobal.isOffLineMode = false;
        // These are static and shared by every test in the JVM, so they are reset here rather than
        // left to the next setUp.
        CCGlobal.device = null;
    }

    /** The stand-in serving one package of the product with its version. */
    private byte[] serve(String product, String file, String target) throws Exception {
        File dir = new File(tmp.getRoot(), "server/" + product);
        dir.mkdirs();
        byte[] content = new byte[300 * 1024];
        // Seeding from the name's length makes the content the same on every run.
        new Random(file.length()).nextBytes(content);
        Files.write(new File(dir, file).toPath(), content);
        Files.write(new File(dir, file + ".target").toPath(), target.getBytes("UTF-8"));
        server = new UpdateServerStandIn(dir.getParentFile(), 0);
        // The server is built on port 0 and start() hands back the port it bound, which the
        // activity then reads from this property.
        System.setProperty("un.update.address", "127.0.0.1:" + server.start());
        return content;
    }

    private void start() {
        // setup() runs create, start and resume, so every CCGlobal value must already be set when
        // this is called.
        controller = Robolectric.buildActivity(SCInfoActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(int id) {
        // Expected texts come from the app's own resources, so the assertions follow the string
        // tables instead of literals.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitForToast(String toast) throws Exception {
        // Polled, because the toast appears only after a background request ends.
        Wait.until("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent waitForInstaller() throws Exception {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the entry, so asking again would return null.
        Intent[] started = new Intent[1];
        Wait.until("installer", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // ACTION_VIEW with the APK MIME type is how the platform package installer is launched.
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        return started[0];
    }

    @Test
    public void newerAppIsDownloadedAndOfferedToInstaller() throws Exception {
        // The served target "1.0.1" is newer than APP_VERSION_NAME "1.0.0", so a download must
        // follow.
        byte[] apk = serve("ActionDV", SCInfoActivity.APK_NAME, "1.0.1");
        start();
        assertEquals("Ver1.0.0", ((TextView) activity.findViewById(R.id.info_version_apk)).getText().toString());

        click(R.id.info_update_apk);

        File file = new File(CCGlobal.UPDATE_DIR, SCInfoActivity.APK_NAME);
        assertEquals("file://" + file, waitForInstaller().getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The dialog shown during the transfer must be closed once the installer starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameAppVersionIsTheLatest() throws Exception {
        // Equal versions mean nothing is fetched: the test expects a toast, a label change, no
        // file and no installer.
        serve("ActionDV", SCInfoActivity.APK_NAME, "1.0.0");
        start();

        click(R.id.info_update_apk);

        waitForToast(text(R.string.is_the_latest_version));
        assertEquals(text(R.string.already_update),
                ((TextView) activity.findViewById(R.id.info_new_version_apk)).getText().toString());
        assertFalse(new File(CCGlobal.UPDATE_DIR, SCInfoActivity.APK_NAME).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newerFirmwareIsDownloadedThenUserToldToJoinCamera() throws Exception {
        // The served target "V1.0.1" is newer than the device's "V1.0.0".
        byte[] fw = serve("ActionDVFW", FW, "V1.0.1");
        start();
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.info_version_firm)).getText().toString());

        click(R.id.info_update_firm);

        // While offline there is no camera to upload to, so after the download the activity tells
        // the user to join it.
        Wait.until("tips dialog", () -> activity.tipsDialog != null && activity.tipsDialog.isShowing());
        assertEquals(text(R.string.connect_dev_to_upload_fw),
                ((TextView) activity.tipsDialog.findViewById(R.id.content)).getText().toString());
        assertArrayEquals(fw, Files.readAllBytes(new File(CCGlobal.UPDATE_DIR, FW).toPath()));
        // Confirm only dismisses the tip; the downloaded file stays for a later upload.
        activity.tipsDialog.findViewById(R.id.confirm).performClick();
        assertFalse(activity.tipsDialog.isShowing());
    }

    /** The phone's Wi-Fi address as the camera will reach it. */
    private static void phoneAddress(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void firmwareIsUploadedToTheCamera() throws Exception {
        File card = tmp.newFolder("card");
        link = new CameraLink(card);
        // Joined to the camera, the firmware button uploads the file it already holds instead of
        // asking the server.
        CCGlobal.isOffLineMode = false;
        // 200 KiB plus 17 bytes is not a multiple of a power-of-two buffer, so losing a final
        // partial chunk would fail the byte comparison.
        byte[] fw = new byte[200 * 1024 + 17];
        new Random(3).nextBytes(fw);
        Files.write(new File(CCGlobal.UPDATE_DIR, FW).toPath(), fw);
        phoneAddress("127.0.0.1");
        start();

        click(R.id.info_update_firm);

        // The upload dialog exists as soon as the click returns, so it is read without waiting.
        TextView content = (TextView) activity.uploadDialog.findViewById(R.id.content);
        Wait.until("upload success", () -> text(R.string.upload_success).equals(content.getText().toString()));
        assertArrayEquals(fw, Files.readAllBytes(new File(card, ".camera/firmware.bin").toPath()));
        activity.uploadDialog.findViewById(R.id.cancel).performClick();
        // After a successful upload, cancel makes the activity finish with this result code.
        assertEquals(1003, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraWithoutCardRefusesTheFirmware() throws Exception {
        // This folder is never created, so the camera has no card.
        link = new CameraLink(new File(tmp.getRoot(), "no-card"));
        CCGlobal.isOffLineMode = false;
        // Three bytes are enough because the upload is refused before the content matters.
        Files.write(new File(CCGlobal.UPDATE_DIR, FW).toPath(), new byte[] {1, 2, 3});
        phoneAddress("127.0.0.1");
        start();

        click(R.id.info_update_firm);

        waitForToast(text(R.string.upload_fail));
        assertFalse(activity.uploadDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** A server on loopback that gives this raw answer to one request. */
    private static void answerOnce(String response) throws Exception {
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket s0 = ss; Socket s = ss.accept(); OutputStream out = s.getOutputStream()) {
                s.getInputStream().read(new byte[4096]);
                out.write(response.getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }).start();
        // The socket is already bound when the property is set, so the address is valid before any
        // click.
        System.setProperty("un.update.address", "127.0.0.1:" + ss.getLocalPort());
    }

    @Test
    public void badAnswersGiveTheRetryToast() throws Exception {
        start();
        // not JSON; JSON without a package; an HTTP error
        for (String answer : new String[] {"200 OK\r\n\r\n<html>busy</html>", "200 OK\r\n\r\n{\"pack\":[]}",
                "404 Not Found\r\nContent-Length: 0\r\n\r\n"}) {
            // Reset so that waitForToast cannot pass on the toast left by the previous round.
            ShadowToast.reset();
            // The prefix completes the status line of each raw reply.
            answerOnce("HTTP/1.0 " + answer);
            click(R.id.info_update_firm);
            waitForToast(text(R.string.update_error_please_try_again));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // None of the bad replies may leave a file behind.
        assertEquals(0, new File(CCGlobal.UPDATE_DIR).list().length);
    }

    @Test
    public void joinedToTheCameraNothingIsChecked() throws Exception {
        // Joined to the camera, both buttons only toast and no dialog is ever created.
        CCGlobal.isOffLineMode = false;
        start();
        click(R.id.info_update_apk);
        assertEquals(text(R.string.offline_to_check_update), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.info_update_firm);
        assertEquals(text(R.string.offline_to_check_update), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // an app downloaded before is offered to the installer
        Files.write(new File(CCGlobal.UPDATE_DIR, SCInfoActivity.APK_NAME).toPath(), new byte[] {1});
        // With the file already present, this click reaches the installer without asking any
        // server.
        click(R.id.info_update_apk);
        waitForInstaller();
    }

    @Test
    public void packageNotMatchingTheServersMd5IsNeitherInstalledNorKept() throws Exception {
        serve("ActionDV", SCInfoActivity.APK_NAME, "1.0.1");
        // The URL points at the real package on UpdateServerStandIn; it is built before answerOnce
        // replaces the property with its own port.
        String url = "http://" + System.getProperty("un.update.address") + "/update/ActionDV/" + SCInfoActivity.APK_NAME;
        start();
        // The reply carries an md5 that does not match the served bytes, so the download must be
        // refused and the file deleted.
        answerOnce("HTTP/1.0 200 OK\r\n\r\n{\"pack\":[{\"md5\":\"0123456789abcdef0123456789abcdef\",\"target\":\"1.0.1\","
                + "\"msg\":[],\"url\":\"" + url + "\"}]}");

        click(R.id.info_update_apk);

        waitForToast(text(R.string.update_error_please_try_again));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(CCGlobal.UPDATE_DIR, SCInfoActivity.APK_NAME).exists());
    }

    @Test
    public void firmwareIsFetchedWhenNoCameraIsKnown() throws Exception {
        // With no camera known there is no device version to compare, and the test expects the
        // firmware to be fetched anyway.
        CCGlobal.device = null;
        byte[] fw = serve("ActionDVFW", FW, "V1.0.1");
        start();

        click(R.id.info_update_firm);

        Wait.until("tips dialog", () -> activity.tipsDialog != null && activity.tipsDialog.isShowing());
        assertArrayEquals(fw, Files.readAllBytes(new File(CCGlobal.UPDATE_DIR, FW).toPath()));
    }

    @Test
    public void versionTenIsNewerThanNine() throws Exception {
        CCGlobal.APP_VERSION_NAME = "1.0.9";
        // "1.0.10" sorts below "1.0.9" as a string ('1' < '9'), so reaching the installer shows
        // that versions are compared part by part as numbers.
        serve("ActionDV", SCInfoActivity.APK_NAME, "1.0.10");
        start();

        click(R.id.info_update_apk);

        waitForInstaller();
    }

    @Test
    public void packageLeftFromAnEarlierVersionIsReplacedByTheNewOne() throws Exception {
        byte[] apk = serve("ActionDV", SCInfoActivity.APK_NAME, "1.0.1");
        File file = new File(CCGlobal.UPDATE_DIR, SCInfoActivity.APK_NAME);
        // A stale three-byte file that the download must overwrite entirely, not append to or
        // keep.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        start();

        click(R.id.info_update_apk);

        waitForInstaller();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void firmwareIsStillServedAfterAClientDropsMidTransfer() throws Exception {
        link = new CameraLink(tmp.newFolder("card"));
        CCGlobal.isOffLineMode = false;
        byte[] fw = new byte[2 * 1024 * 1024];
        new Random(5).nextBytes(fw);
        Files.write(new File(CCGlobal.UPDATE_DIR, FW).toPath(), fw);
        phoneAddress("127.0.0.1");
        start();
        // The server thread is started directly so the test can connect to it before the click.
        new OtaServerThread(activity).start();
        Socket[] dropped = new Socket[1];
        // Polls until the port accepts a connection, which shows the server is listening.
        Wait.until("firmware server", () -> {
            try {
                dropped[0] = new Socket("127.0.0.1", 8888);
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // Linger with a zero timeout makes close() send a reset, like a client that drops
        // mid-transfer.
        dropped[0].setSoLinger(true, 0);
        dropped[0].close();
        // Gives the server thread time to take the reset before the real upload begins.
        Thread.sleep(500);

        click(R.id.info_update_firm);

        TextView content = (TextView) activity.uploadDialog.findViewById(R.id.content);
        Wait.until("upload success", () -> text(R.string.upload_success).equals(content.getText().toString()));
        // The full content must arrive even after the earlier client dropped.
        assertArrayEquals(fw, Files.readAllBytes(new File(tmp.getRoot(), "card/.camera/firmware.bin").toPath()));
    }
}
