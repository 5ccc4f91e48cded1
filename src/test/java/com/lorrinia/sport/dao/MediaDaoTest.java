/*
 * A Robolectric test of MediaDao against its SQLite table "medio": it inserts one photo and one
 * video, finds the photo, and deletes both. It also shows that findMedia only finds photo rows.
 */
package com.lorrinia.sport.dao;

import android.database.DatabaseUtils;

import com.lorrinia.sport.database.MediaDbHelper;
import com.lorrinia.sport.model.MediaEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaDaoTest {

    @Test
    public void storesFindsAndDeletesPhotoAndVideoEntries() {
        MediaDbHelper helper = MediaDao.openHelper(RuntimeEnvironment.getApplication());
        // The stored time must fall between these two clock reads, so it is taken when the row is
        // inserted.
        long before = System.currentTimeMillis();
        MediaDao.insertPhoto(helper, "/m/20240101_a.jpg");
        long after = System.currentTimeMillis();
        MediaDao.insertVideo(helper, "/m/20240102_b.mp4");

        MediaEntry photo = MediaDao.findMedia(helper, "/m/20240101_a.jpg");
        assertEquals("/m/20240101_a.jpg", photo.getPath());
        assertTrue(photo.getTime() + " stored at " + before, photo.getTime() >= before && photo.getTime() <= after);
        // a video row has no photo path, and a path that was never stored finds nothing
        assertNull(MediaDao.findMedia(helper, "/m/20240102_b.mp4"));
        assertNull(MediaDao.findMedia(helper, "/m/nothing.jpg"));
        // Two rows: the failed lookups did not mean that the video was missing from the table.
        assertEquals(2, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "medio"));

        MediaDao.deletePhoto(helper, "/m/20240101_a.jpg");
        assertNull(MediaDao.findMedia(helper, "/m/20240101_a.jpg"));
        MediaDao.deleteVideo(helper, "/m/20240102_b.mp4");
        // After both deletes the table is empty, so deleteVideo removed the video row.
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "medio"));
    }
}
