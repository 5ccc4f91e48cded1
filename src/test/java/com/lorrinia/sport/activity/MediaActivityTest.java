/*
 * Tests the local media browser against a temporary folder. MediaUtils.mediaDir points at the
 * folder before each test, so the files a test creates are what MediaActivity lists. The tests
 * cover the photo and video tabs, the empty notice, opening and zooming a photo, playing a video
 * once it is prepared, and signing in through LandingActivity with a profile set on UMShareAPI.
 * Every activity started through start() is recorded and destroyed after the test, and the QQ
 * profile is cleared, so no state carries over to the next test.
 */
package com.lorrinia.sport.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.device.MediaUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File media;
    /**
     * Controllers to tear down; one built outside start() is added by hand.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        media = tmp.newFolder("media");
        // Set before any activity is built, so the listing reads this test's folder.
        MediaUtils.mediaDir = media.getPath();
    }

    @After
    public void tearDown() {
        // MediaActivity stays registered on the shared EventBus until destroyed
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Clears the profile so a later test does not sign in with this one.
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private MediaActivity openMedia() {
        return start(MediaActivity.class, null);
    }

    private static int count(MediaActivity a) {
        // Counts adapter items, not laid-out rows, so it needs no layout pass.
        return ((RecyclerView) a.findViewById(R.id.recy_view)).getAdapter().getItemCount();
    }

    /** Clicks the thumbnail of the grid's first cell and returns the intent it starts. */
    private static Intent tapFirst(MediaActivity a) {
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.recy_view);
        // Measured and laid out by hand at 480x800 so that getChildAt(0) has a view to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // performClick returns true only when a click listener is attached.
        assertTrue(grid.getChildAt(0).findViewById(R.id.media_imager).performClick());
        return shadowOf(a).getNextStartedActivity();
    }

    private static File png(File f, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a real PNG of the given size; the photo and avatar tests recognise their
            // bitmaps by these dimensions.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picasso's dispatcher batches its results with a delay: the clock has to move. */
    private static void waitPicasso(String what, final Callable<Boolean> shown) throws Exception {
        Wait.until(what, () -> {
            // Moves the clock 100 ms on each pass; the idle() in Wait.until does not advance time,
            // so delayed results would never arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.call();
        });
    }

    private File touch(String name) throws Exception {
        File f = new File(media, name);
        // An empty file is enough wherever only names are listed; the result of createNewFile is
        // ignored.
        f.createNewFile();
        return f;
    }

    @Test
    public void gridShowsPhotosAndVideosInTheirTabs() throws Exception {
        // Two image names, one video and one text file: the photo tab must count 2, the video tab
        // 1, and the text file is in neither.
        touch("20240101_a.jpg");
        touch("20240102_b.png");
        touch("20240103_c.mp4");
        touch("20240104_notes.txt");
        MediaActivity a = openMedia();
        View empty = a.findViewById(R.id.no_assets);

        assertEquals(2, count(a));
        assertEquals(View.GONE, empty.getVisibility());

        a.findViewById(R.id.video_button).performClick();
        assertEquals(1, count(a));

        a.findViewById(R.id.phonto_button).performClick();
        assertEquals(2, count(a));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void emptyFolderShowsNoAssetsInBothTabs() {
        MediaActivity a = openMedia();
        View empty = a.findViewById(R.id.no_assets);
        // With an empty folder, the notice shows at start and stays on the video tab.
        assertEquals(View.VISIBLE, empty.getVisibility());
        a.findViewById(R.id.video_button).performClick();
        assertEquals(0, count(a));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoOpensFullScreenAndZooms() throws Exception {
        // A real 40x30 bitmap, so Picasso has something to decode and the view gets a drawable.
        File photo = png(new File(media, "20240101_a.jpg"), 40, 30);
        Intent show = tapFirst(openMedia());
        assertEquals(ShowMediaPhotoActivity.class.getName(), show.getComponent().getClassName());
        // The path is passed in the extra named videaPath, even for a photo.
        assertEquals(photo.getPath(), show.getStringExtra("videaPath"));

        final PhotoView view = (PhotoView) start(ShowMediaPhotoActivity.class, show).findViewById(R.id.imager_photo);
        waitPicasso("photo shown", () -> view.getDrawable() != null);
        // Given a 400x300 size so the display rect can be computed.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        // A copy of the rect at scale 1; doubling the scale must double its width to within half a
        // pixel.
        RectF before = new RectF(view.getDisplayRect());
        view.setScale(2f);
        assertEquals(2f, view.getScale(), 0.01f);
        assertEquals(before.width() * 2, view.getDisplayRect().width(), 0.5f);
    }

    @Test
    public void videoPlaysWhenPrepared() throws Exception {
        File video = touch("20240103_c.mp4");
        MediaActivity a = openMedia();
        a.findViewById(R.id.video_button).performClick();
        Intent intent = tapFirst(a);
        assertEquals(ShowMediaVideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoView view = (VideoView) start(ShowMediaVideoActivity.class, intent).findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(video.getPath(), shadow.getVideoPath());
        // No real player runs here, so the prepared callback is fired by hand with null, and the
        // activity must then start playback.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void signInShowsProfileAndKeepsItAfterRestart() throws Exception {
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("uid", "u42");
        profile.put("name", "小明");
        profile.put("gender", "男");
        // The avatar is a 37x23 file, so a bitmap width of 37 later identifies it.
        profile.put("iconurl", Uri.fromFile(png(tmp.newFile("avatar.png"), 37, 23)).toString());
        // The profile that the QQ sign-in returns in this test.
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, profile);

        ActivityController<MediaActivity> mc = Robolectric.buildActivity(MediaActivity.class).setup();
        started.add(mc);
        mc.get().findViewById(R.id.lading_text).performClick();
        Intent login = shadowOf(mc.get()).getNextStartedActivity();
        // The first screen is paused and stopped while the sign-in screen runs, as on a device.
        mc.pause().stop();
        LandingActivity landing = start(LandingActivity.class, login);
        landing.findViewById(R.id.qq_landing).performClick();
        // A successful QQ sign-in finishes the sign-in screen.
        assertTrue(landing.isFinishing());

        // Restarting and resuming must refresh the header from the stored profile.
        mc.restart().resume();
        assertHeader(mc.get(), "小明", "男");
        // The uid is kept in the userinfo preferences under landID.
        assertEquals("u42", mc.get().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("landID", ""));
        // a new MediaActivity reads the kept profile
        final MediaActivity again = openMedia();
        assertHeader(again, "小明", "男");
        final ImageView avatar = (ImageView) again.findViewById(R.id.circle_imager_land);
        // Waits until the avatar is a bitmap 37 pixels wide, which is the file's image and not a
        // placeholder.
        waitPicasso("avatar shown", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 37);
    }

    @Test
    public void cancelledSignInChangesNothing() {
        MediaActivity a = openMedia();
        a.findViewById(R.id.lading_text).performClick();
        LandingActivity landing = start(LandingActivity.class, shadowOf(a).getNextStartedActivity());
        // No profile was given for the wx_landing choice, so the sign-in screen stays open and
        // landName is never written.
        landing.findViewById(R.id.wx_landing).performClick();
        assertFalse(landing.isFinishing());
        assertFalse(a.getSharedPreferences("userinfo", Context.MODE_PRIVATE).contains("landName"));
        // The header keeps the sign-in prompt and hides the user name.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lading_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.username_text).getVisibility());
    }

    /**
     * A signed-in header shows the name and gender and hides the sign-in prompt.
     */
    private static void assertHeader(MediaActivity a, String name, String gender) {
        TextView user = (TextView) a.findViewById(R.id.username_text);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(name, user.getText().toString());
        assertEquals(gender, ((TextView) a.findViewById(R.id.signature_text)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.lading_text).getVisibility());
    }
}
