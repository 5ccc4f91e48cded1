/*
 * Checks the saved-camera records that CCGlobal reads and edits by SSID and UID. The first test
 * writes a card whose .camera/device.properties gives uid, ssid and firmware, then opens and
 * closes a CameraLink on it. It expects CAM-7 to be listed with those values, then changes ssidpwd
 * and deletes the record by UID, checking after each step. The second test checks that an unknown
 * SSID gives null and that modifying it adds no entry.
 */
package com.meltelin.un.tool.util;

import com.meltelin.un.tool.CameraLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CCGlobalTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedCameraIsKeptChangedAndDeleted() throws Exception {
        File card = tmp.newFolder("card");
        new File(card, ".camera").mkdirs();
        Files.write(new File(card, ".camera/device.properties").toPath(),
                "uid=UID-7\nssid=CAM-7\nfirmware=V2.0.0\n".getBytes("UTF-8"));
        CameraLink link = new CameraLink(card);
        link.close();

        assertTrue(CCGlobal.getDevicesSSIDsFromFile().contains("CAM-7"));
        assertEquals("UID-7", CCGlobal.getDeviceFromFileBySSID("CAM-7").getUid());
        assertEquals("V2.0.0", CCGlobal.getDeviceFromFileBySSID("CAM-7").getFirmwareVersion());

        // Changed by SSID, then read back through a fresh lookup.
        CCGlobal.modifyDevValueInFileBySSID("CAM-7", "ssidpwd", "secret-88");
        assertEquals("secret-88", CCGlobal.getDeviceFromFileBySSID("CAM-7").getSsidPwd());

        CCGlobal.deleteDevInfoInFileByUID("UID-7");
        assertNull(CCGlobal.getDeviceFromFileBySSID("CAM-7"));
        assertFalse(CCGlobal.getDevicesSSIDsFromFile().contains("CAM-7"));
    }

    @Test
    public void neverSavedSsidGivesNoCameraAndIsNotCreated() {
        assertNull(CCGlobal.getDeviceFromFileBySSID("NEVER-SAVED"));
        CCGlobal.modifyDevValueInFileBySSID("NEVER-SAVED", "ssidpwd", "12345678");
        assertFalse(CCGlobal.getDevicesSSIDsFromFile().contains("NEVER-SAVED"));
    }
}
