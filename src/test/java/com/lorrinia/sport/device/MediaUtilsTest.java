/*
 * Tests MediaUtils under Robolectric in three ways: a PhotoItem list sent through encodeItemList
 * and back through decodeItemList, listing the photos of a folder, and building items with
 * thumbnails for listed photos. Both folder tests call media(), which creates a temporary folder
 * and points the static MediaUtils.mediaDir at it, so that listPhotos and buildPhotoItems read
 * from that folder.
 */
package com.lorrinia.sport.device;

import android.graphics.Bitmap;

import com.lorrinia.sport.model.PhotoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void itemListComesBackWithLabelsPathsAndSizesWithoutThumbnails() throws Exception {
        // Item a gets a real bitmap and item b gets none, so the null check on item a shows that
        // the round trip drops thumbnails instead of only passing a null along.
        Bitmap thumb = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        List<PhotoItem> items = MediaUtils.decodeItemList(MediaUtils.encodeItemList(Arrays.asList(
                new PhotoItem("a", 1920, 1080, "/m/20240101_a.jpg", thumb),
                new PhotoItem("b", 640, 480, "/m/20240102_b.jpg", null))));
        // Both items come back in the order they were given, with label, path, width and height
        // intact.
        assertEquals(2, items.size());
        PhotoItem b = items.get(1);
        assertEquals("a /m/20240101_a.jpg 1920x1080", items.get(0).getLabel() + " " + items.get(0).getPath()
                + " " + items.get(0).getWidth() + "x" + items.get(0).getHeight());
        assertEquals("b /m/20240102_b.jpg 640x480", b.getLabel() + " " + b.getPath() + " " + b.getWidth() + "x" + b.getHeight());
        assertNull(items.get(0).getThumbnail());
    }

    /** The media folder: a 40x30 photo and a subfolder. */
    private String media() throws Exception {
        File dir = tmp.newFolder("media");
        // The subfolder sits next to the photo, so the listing test shows that folders are left
        // out of the result.
        assertTrue(new File(dir, "sub").mkdir());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "20240101_a.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The assignment sets the static directory and returns the path. The field is static and
        // outlives a test, so each test that needs it calls media() again.
        return MediaUtils.mediaDir = dir.getPath();
    }

    @Test
    public void photosOfAFolderWithASubfolderAreListed() throws Exception {
        assertEquals(Arrays.asList("20240101_a.png"), MediaUtils.listPhotos(media()));
    }

    @Test
    public void photoItemHasTheImageAsThumbnail() throws Exception {
        media();
        Bitmap thumb = MediaUtils.buildPhotoItems(Arrays.asList("20240101_a.png"), new ArrayList<PhotoItem>()).get(0).getThumbnail();
        // The 40x30 source comes back as a 500x300 thumbnail. That is not the source's 4:3 shape,
        // so the thumbnail does not take the image's own size.
        assertEquals("500x300", thumb.getWidth() + "x" + thumb.getHeight());
    }
}
