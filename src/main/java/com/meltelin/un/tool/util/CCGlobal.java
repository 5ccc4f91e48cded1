/*
 * Keeps app-wide static state for the camera link and offers helpers around it. All folders hang
 * under one root on external storage, and the screen size is read once when the class loads. The
 * saved cameras live in one JSON file: every public accessor reads it whole, edits it in memory
 * and writes it back through a temp file and a rename. Those accessors are synchronized on the
 * class, so two read-modify-write rounds cannot interleave. Connection state changes go on to
 * UNTool, and readText is shared with HttpUtil.
 */
package com.meltelin.un.tool.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.lorrinia.sport.model2.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Global state of the app and the camera link: the current camera, the app's folders, the screen
 * size, the camera's address, the saved-camera file and small file helpers.
 */
public class CCGlobal {

    private static final String TAG = "CCGlobal";

    /** The camera in use; filled from the saved-camera file and by UNTool when the camera answers. */
    public static DeviceInfo device;
    public static boolean isOffLineMode = false;
    /** Settings may be changed only once the camera is ready. */
    public static boolean isInitDevice = false;

    /** Screen size in portrait, px: the short side and the long side. */
    public static int WIDTH_PORTRAIT;
    public static int HEIGHT_PORTRAIT;

    /** versionName of AndroidManifest.xml. */
    public static String APP_VERSION_NAME = "1.0.0";

    /**
     * The camera's "host:port", for the control link and its files over HTTP. The one setting:
     * system property un.device.address.
     */
    public static String DEVICE_ADDRESS = System.getProperty("un.device.address", "192.168.100.1:80");

    /** DEVICE_ADDRESS as a socket address; port 80 when it names none. */
    public static InetSocketAddress getDeviceSocketAddress() {
        int colon = DEVICE_ADDRESS.lastIndexOf(':');
        String host = colon < 0 ? DEVICE_ADDRESS : DEVICE_ADDRESS.substring(0, colon);
        // A port that is not a number makes parseInt throw NumberFormatException to the caller.
        int port = colon < 0 ? 80 : Integer.parseInt(DEVICE_ADDRESS.substring(colon + 1));
        return new InetSocketAddress(host, port);
    }

    /**
     * Set once when the class loads; every folder below derives from it. The folders are not
     * created here: writeDevices, copyFile and checkDir create them as needed.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/ActionDV";
    /** Downloaded (saved) media; the media library (MediaUtils.mediaDir) shows this folder. */
    public static String MEDIA_DIR = ROOT_DIR + "/media";
    /** Videos streamed while playing. */
    public static String DOWNLOAD_DIR = ROOT_DIR + "/download";
    /** Video thumbnails, <name without extension>.bmp. */
    public static String THUMB_DIR = ROOT_DIR + "/thumb";
    /** App and firmware updates. */
    public static String UPDATE_DIR = ROOT_DIR + "/update";
    /** The saved cameras: a JSON array of {uid, password, ssid, ssidpwd, firmware_version}. */
    private static final String DEVICES_FILE = ROOT_DIR + "/devices.json";

    static {
        // Resources.getSystem gives the display metrics without a Context. Taking min and max
        // makes the values the same whatever the rotation was at load time.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        WIDTH_PORTRAIT = Math.min(dm.widthPixels, dm.heightPixels);
        HEIGHT_PORTRAIT = Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The state of the link to the camera: 0 lost (the link is closed, the next command connects
     * again), 1 back (the link is opened again if it is down).
     */
    public static void sendConnectState(int state) {
        UNLog.debug_print(0, TAG, "sendConnectState(" + state + ")");
        // UNTool acts on the state; this method only logs it and passes it on.
        UNTool.getInstance().onConnectState(state);
    }

    // ---------------------------------------------------------------- saved-camera file

    private static JSONArray readDevices() {
        File file = new File(DEVICES_FILE);
        // A missing file means no camera has been saved yet, so the result is an empty array, not
        // an error.
        if (!file.exists()) {
            return new JSONArray();
        }
        try {
            // readText closes the stream itself. A damaged file is logged and read as empty, so
            // the next write replaces its contents.
            return new JSONArray(readText(new FileInputStream(file)));
        } catch (IOException | JSONException e) {
            UNLog.debug_print(3, TAG, "readDevices() error: " + e);
            return new JSONArray();
        }
    }

    private static void writeDevices(JSONArray devices) {
        File file = new File(DEVICES_FILE);
        // The root folder may not exist yet when the first camera is saved.
        file.getParentFile().mkdirs();
        // The list is written to a temp file and then renamed over the target, so the target holds
        // either the old list or the whole new one. A half-written list stays in the .tmp file,
        // which is deleted on error.
        File tmp = new File(DEVICES_FILE + ".tmp");
        try {
            OutputStream os = new FileOutputStream(tmp);
            os.write(devices.toString().getBytes("UTF-8"));
            os.close();
            // renameTo reports failure only by returning false, so it is turned into an
            // IOException to share the cleanup below.
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed");
            }
        } catch (IOException e) {
            UNLog.debug_print(3, TAG, "writeDevices() error: " + e);
            tmp.delete();
        }
    }

    /**
     * SSIDs in file order, one per record, duplicates kept; the list is empty when the file is
     * missing or unreadable.
     */
    public static synchronized List<String> getDevicesSSIDsFromFile() {
        List<String> ssids = new ArrayList<String>();
        JSONArray devices = readDevices();
        for (int i = 0; i < devices.length(); i++) {
            ssids.add(devices.optJSONObject(i).optString("ssid"));
        }
        return ssids;
    }

    /**
     * The saved camera with this SSID, or null when it was never saved.
     */
    public static synchronized DeviceInfo getDeviceFromFileBySSID(String ssid) {
        JSONArray devices = readDevices();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject o = devices.optJSONObject(i);
            // The first match wins. The comparison is exact and case-sensitive, and a null ssid
            // never matches, since optString gives "" for a missing key.
            if (o.optString("ssid").equals(ssid)) {
                DeviceInfo dev = new DeviceInfo(ssid, o.optString("ssidpwd"), o.optString("firmware_version"));
                dev.setUid(o.optString("uid"));
                // A record without a password falls back to DeviceInfo.DEFAULT_PASSWORD; a missing
                // uid reads as "".
                dev.setPassword(o.optString("password", DeviceInfo.DEFAULT_PASSWORD));
                return dev;
            }
        }
        return null;
    }

    /** Sets key to value in the records of this SSID; nothing when there is none. */
    public static synchronized void modifyDevValueInFileBySSID(String ssid, String key, String value) {
        JSONArray devices = readDevices();
        boolean found = false;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject o = devices.optJSONObject(i);
            // Every record with this SSID is changed, not only the first; for example, two records
            // with the same SSID both get the new value.
            if (o.optString("ssid").equals(ssid)) {
                try {
                    o.put(key, value);
                    found = true;
                } catch (JSONException e) {
                    UNLog.debug_print(3, TAG, "modifyDevValueInFileBySSID() error: " + e);
                }
            }
        }
        // The file is rewritten only when a record changed, so an unknown SSID leaves it
        // untouched.
        if (found) {
            writeDevices(devices);
        } else {
            UNLog.debug_print(3, TAG, "modifyDevValueInFileBySSID() no device with ssid = " + ssid);
        }
    }

    public static synchronized void deleteDevInfoInFileByUID(String uid) {
        JSONArray devices = readDevices();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject o = devices.optJSONObject(i);
            // All records with this uid are dropped and every other record is kept, in order.
            if (!o.optString("uid").equals(uid)) {
                kept.put(o);
            }
        }
        // Equal lengths mean nothing matched, so the write is skipped.
        if (kept.length() != devices.length()) {
            writeDevices(kept);
        }
    }

    /**
     * Saves a camera (one that answered, or one just joined): a new record, or the uid and firmware
     * of its existing record.
     */
    public static synchronized void addDevInfoToFile(DeviceInfo dev) {
        JSONArray devices = readDevices();
        try {
            JSONObject record = null;
            for (int i = 0; i < devices.length(); i++) {
                // There is no break, so when several records share this SSID, the last one is the
                // one updated.
                if (devices.optJSONObject(i).optString("ssid").equals(dev.getSsid())) {
                    record = devices.optJSONObject(i);
                }
            }
            // A new record takes the ssid, the Wi-Fi password ("" for null) and the camera
            // password. An existing record keeps those and has only its uid and firmware replaced.
            if (record == null) {
                record = new JSONObject();
                record.put("ssid", dev.getSsid());
                record.put("ssidpwd", dev.getSsidPwd() == null ? "" : dev.getSsidPwd());
                record.put("password", dev.getPassword());
                devices.put(record);
            }
            // In org.json, put with a null value removes the key, so a null uid or firmware drops
            // that entry from the record.
            record.put("uid", dev.getUid());
            record.put("firmware_version", dev.getFirmwareVersion());
        } catch (JSONException e) {
            UNLog.debug_print(3, TAG, "addDevInfoToFile() error: " + e);
            return;
        }
        // Reached only when no JSONException occurred, so a failed edit never reaches the file.
        writeDevices(devices);
    }

    /** The SSID of the Wi-Fi the phone is on, without quotes; "" when unknown. */
    public static String getCurrentSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing manager and missing connection info both end in "".
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android reports this placeholder when it cannot tell the network, and it is treated the
        // same as no SSID.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Android wraps a UTF-8 SSID in double quotes, so "\"ABC\"" becomes ABC. The length check
        // keeps a lone quote character from reaching substring(1, 0), which would throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    // ---------------------------------------------------------------- file helpers

    /** Reads the stream to its end as UTF-8 text and closes it. */
    static String readText(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 only at the end of the stream, which ends the loop.
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Decoding is done once over the whole buffer, so a multi-byte character split across
            // two reads still decodes correctly.
            return bos.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /** A size in MiB as "x.xxGB". */
    public static String getFileSizeInM2G(long sizeInM) {
        // For example, 30720 MiB gives 30.00GB; Locale.US keeps the decimal point a dot in every
        // locale.
        return String.format(Locale.US, "%.2fGB", sizeInM / 1024.0);
    }

    /** A size in bytes as "x.xxM". */
    public static String getFileSizeInByte2M(long sizeInByte) {
        // For example, 1572864 bytes is 1.5 MiB and gives 1.50M.
        return String.format(Locale.US, "%.2fM", sizeInByte / 1024.0 / 1024.0);
    }

    /** The text after the last '.', "" when there is none. */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // For example, "a.b.mp4" gives mp4, and a name ending in a dot gives "".
        return dot < 0 ? "" : filename.substring(dot + 1);
    }

    /** The text before the last '.', the whole name when there is none. */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // For example, "a.b.mp4" gives a.b, and ".mp4" gives "".
        return dot < 0 ? filename : filename.substring(0, dot);
    }

    /** Copies src to dst; an existing dst is replaced only with overwrite. True on success. */
    public static boolean copyFile(String src, String dst, boolean overwrite) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        // Fails early when the source is not a regular file, or when dst exists and overwrite is
        // false.
        if (!srcFile.isFile() || (dstFile.exists() && !overwrite)) {
            return false;
        }
        // dst needs a folder part, since getParentFile is null for a bare file name.
        dstFile.getParentFile().mkdirs();
        try {
            InputStream is = new FileInputStream(srcFile);
            OutputStream os = new FileOutputStream(dstFile);
            try {
                byte[] buf = new byte[64 * 1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            } finally {
                is.close();
                os.close();
            }
            return true;
        } catch (IOException e) {
            UNLog.debug_print(3, TAG, "copyFile() error: " + e);
            // On error, deleting dst is attempted whether it was partly written or being replaced,
            // so a false result normally leaves no dst behind.
            dstFile.delete();
            return false;
        }
    }

    public static void checkDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            // mkdirs also creates missing parents. Its result is not checked, so a failure shows
            // up only when the folder is used.
            file.mkdirs();
        }
    }
}
