package com.lorrinia.sport.device;

import android.graphics.Bitmap;

import com.lorrinia.sport.model.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void itemListComesBackWithLabelsPathsAndSizesWithoutThumbnails() throws Exception {
        Bitmap thumb = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        List<PhotoItem> items = MediaUtils.decodeItemList(MediaUtils.encodeItemList(Arrays.asList(
                new PhotoItem("a", 1920, 1080, "/m/20240101_a.jpg", thumb),
                new PhotoItem("b", 640, 480, "/m/20240102_b.jpg", null))));
        assertEquals(2, items.size());
        PhotoItem b = items.get(1);
        assertEquals("a /m/20240101_a.jpg 1920x1080", items.get(0).getLabel() + " " + items.get(0).getPath()
                + " " + items.get(0).getWidth() + "x" + items.get(0).getHeight());
        assertEquals("b /m/20240102_b.jpg 640x480", b.getLabel() + " " + b.getPath() + " " + b.getWidth() + "x" + b.getHeight());
        assertNull(items.get(0).getThumbnail());
    }
}
