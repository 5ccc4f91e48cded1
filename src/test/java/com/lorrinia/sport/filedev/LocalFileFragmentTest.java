/*
 * Drives the offline control screen through Robolectric to check the phone's file list, the photo
 * viewer, the video player and the edit-mode action sheet. setUp points every media folder at
 * temporary directories and the device address at a closed port. Each test then calls open to
 * write files and build the activity, which fills host and local. The helpers idle, list, shown,
 * tapRow, click and operate all act on that one activity, so open must run first. tearDown winds
 * the activity down and resets the static CCGlobal and FileDevFragment values that setUp changed,
 * since they outlive a single test.
 */
package com.lorrinia.sport.filedev;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.activity.SCMainFragmentActivity;
import com.lorrinia.sport.activity.SCPlayMp4Activity;
import com.lorrinia.sport.activity.SCShowPhotosActivity;
import com.lorrinia.sport.model2.DeviceInfo;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's files (page 1 of the control screen in offline mode), the photo viewer and the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row
public class LocalFileFragmentTest {

    /**
     * Each B name sorts after its A name and open writes it after A as well, so the tests expect B
     * above A within the video group and within the photo group.
     */
    private static final String VIDEO_A = "20240101_120000.mp4", VIDEO_B = "20240102_120000.mp4";
    /**
     * One .jpg and one .png, so both extensions must land in the photo group.
     */
    private static final String PHOTO_C = "20240101_130000.jpg", PHOTO_D = "20240102_130000.png";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set as CCGlobal.MEDIA_DIR; open writes the test files here, and path builds the absolute
     * paths that the intents are checked against.
     */
    private File media;
    private ActivityController<SCMainFragmentActivity> controller;
    private SCMainFragmentActivity activity;
    /**
     * The fragment on the pager that implements FileDevListener; it owns the edit and action
     * buttons that click reaches, and it exposes localFileFragment.
     */
    private FileDevListener host;
    /**
     * Taken from host in open; its view holds the pull-to-refresh list, the storage bar and the
     * empty view.
     */
    private LocalFileFragment local;

    @Before
    public void setUp() throws Exception {
        media = tmp.newFolder("media");
        CCGlobal.MEDIA_DIR = media.getPath();
        CCGlobal.THUMB_DIR = tmp.newFolder("thumb").getPath();
        CCGlobal.DOWNLOAD_DIR = tmp.newFolder("download").getPath();
        // Binding to port 0 gets a free local port, and closing it right away leaves nothing
        // listening there, so any connection the screen tries fails instead of reaching a camera.
        ServerSocket closed = new ServerSocket(0);
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + closed.getLocalPort(); // no camera answers
        closed.close();
        // Offline mode with a saved device lets the screen open without a live camera.
        CCGlobal.isOffLineMode = true;
        CCGlobal.device = new DeviceInfo("CAM-1", "12345678", "V1.0"); // the saved camera
        // The flag is static, so a test that sets it true would leak into the next test without
        // this reset.
        FileDevFragment.downloading = false;
    }

    @After
    public void tearDown() {
        // Null when a test never called open, as in mediaLibraryPageLeavesNoViewBehindInItsPager.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs before device is cleared, because the sid is read from it; the lines after it undo
        // setUp's globals.
        UNTool.getInstance().sendDisConnectDevice(CCGlobal.device.getSid());
        CCGlobal.isOffLineMode = false;
        CCGlobal.device = null;
        FileDevFragment.downloading = false;
    }

    /** Files of 1 KB each in MEDIA_DIR, then the control screen in offline mode on its file page. */
    private void open(String... names) throws Exception {
        // Every file is 1024 bytes, which is why the size column is compared with
        // getFileSizeInByte2M(1024).
        for (String name : names) {
            Files.write(new File(media, name).toPath(), new byte[1024]);
        }
        // The ssid extra matches the saved device's first field; setup runs create, start and
        // resume.
        controller = Robolectric.buildActivity(SCMainFragmentActivity.class,
                new Intent().putExtra("ssid", "CAM-1")).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.scmain_pager)).setCurrentItem(1);
        idle();
        // The last fragment that implements FileDevListener wins; if none does, host stays null
        // and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileDevListener) {
                host = (FileDevListener) f;
            }
        }
        local = host.localFileFragment;
    }

    private void idle() {
        // Runs the main-looper tasks due within 50 ms of fake time, enough for list updates and
        // clicks; tests that need longer delays idle for longer themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private ExpandableListView list() {
        return ((PullToRefreshExpandableListView) local.getView().findViewById(R.id.local_listbg)).getRefreshableView();
    }

    /** The names the list shows, top to bottom. */
    private List<String> shown() {
        List<String> names = new ArrayList<String>();
        ExpandableListView list = list();
        // Only rows laid out on screen are children, which is why the class asks for a 1000dp-tall
        // screen. Group headers have no file_child_name and are skipped, so the result holds file
        // names only.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.file_child_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private void tapRow(int group, int child) {
        ExpandableListView list = list();
        // The flat position counts group headers: with two videos and two photos, (1, 1) comes
        // after header 0, two videos, header 1 and child 0, so flat is 4. Subtracting the first
        // visible position turns it into a child index.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        idle();
    }

    private void click(int id) {
        // Looks the id up in the host's view, so it reaches the toolbar buttons rather than the
        // list's rows.
        host.getView().findViewById(id).performClick();
        idle();
    }

    /** Edit mode, the given rows ticked, then the action sheet's button. */
    private void operate(int button, int... groupChild) {
        // The edit click comes first so that row taps tick rows instead of opening them. The
        // arguments are group, child pairs, so their count must be even.
        click(R.id.filedev_edit);
        for (int i = 0; i < groupChild.length; i += 2) {
            tapRow(groupChild[i], groupChild[i + 1]);
        }
        click(R.id.filedev_opt);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet must show only the local-file panel and hide the device panel, so the button
        // clicked below belongs to the local set.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.file_opt_local).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.file_opt_device).getVisibility());
        sheet.findViewById(button).performClick();
        idle();
    }

    private String path(String name) {
        return new File(media, name).getPath();
    }

    @Test
    public void listsMediaDirWithStorageBarAndRemovesLeftover() throws Exception {
        // Fake stats of 1000 blocks total, 250 free and 250 available: 750 of 1000 are used, so
        // the bar reads 75.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        // A _DLTMP file is present while downloading is false, so loading the list is expected to
        // delete it.
        open(VIDEO_A, VIDEO_B, PHOTO_C, PHOTO_D, "20240103_120000.mp4_DLTMP");

        // Videos come first, then photos, with the later-sorting name on top in each group; the
        // leftover is not listed.
        assertEquals(Arrays.asList(VIDEO_B, VIDEO_A, PHOTO_D, PHOTO_C), shown());
        assertFalse(new File(media, "20240103_120000.mp4_DLTMP").exists());
        assertEquals(View.GONE, local.getView().findViewById(R.id.local_empty_view).getVisibility());
        // Child index 1 is the first file row, because index 0 is the video group's header.
        assertEquals(CCGlobal.getFileSizeInByte2M(1024), ((TextView) list().getChildAt(1).findViewById(R.id.file_child_size)).getText().toString());
        assertEquals(75, ((ProgressBar) local.getView().findViewById(R.id.local_size_progress)).getProgress());
        assertEquals(Formatter.formatFileSize(activity, 250L * ShadowStatFs.BLOCK_SIZE),
                ((TextView) local.getView().findViewById(R.id.local_size_left)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, 1000L * ShadowStatFs.BLOCK_SIZE),
                ((TextView) local.getView().findViewById(R.id.local_size_total)).getText().toString());
    }

    @Test
    public void pullToRefreshListsNewFilesAndKeepsTmpWhileDownloading() throws Exception {
        // Only PHOTO_C exists when the list first loads; the next two files are written afterwards
        // and appear only after a refresh.
        open(PHOTO_C);
        Files.write(new File(media, VIDEO_A).toPath(), new byte[10]);
        Files.write(new File(media, VIDEO_B + "_DLTMP").toPath(), new byte[10]);
        // With a download marked as running, the refresh must leave the _DLTMP file in place.
        FileDevFragment.downloading = true;

        final PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) local.getView().findViewById(R.id.local_listbg);
        long t = SystemClock.uptimeMillis();
        // The touch goes down at y 50 and moves in 50 px steps to 700 before release, which the
        // next assertion shows is enough to start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 700; y += 50) { // a finger pulls the list down
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(pull.isRefreshing());
        // Polls until the refresh flag clears instead of idling for a fixed time.
        Wait.until("the pull's refresh to end", () -> !pull.isRefreshing());

        // The kept _DLTMP file is still not listed.
        assertEquals(Arrays.asList(VIDEO_A, PHOTO_C), shown());
        assertTrue(new File(media, VIDEO_B + "_DLTMP").exists());
    }

    @Test
    public void emptyFolderShowsEmptyView() throws Exception {
        // With no files at all, the empty view shows and the adapter has no groups, not even empty
        // headers.
        open();
        assertEquals(View.VISIBLE, local.getView().findViewById(R.id.local_empty_view).getVisibility());
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void photoOpensSwipeViewerOnFileUrls() throws Exception {
        open(VIDEO_A, PHOTO_C, PHOTO_D);
        // Group 1 holds PHOTO_D then PHOTO_C, so (1, 1) taps PHOTO_C.
        tapRow(1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCShowPhotosActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(new String[]{"file:///" + path(PHOTO_D), "file:///" + path(PHOTO_C)}, intent.getStringArrayExtra("param_urls"));
        assertEquals(1, intent.getIntExtra("param_index", -1));

        SCShowPhotosActivity viewer = Robolectric.buildActivity(SCShowPhotosActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // Done only when exactly two pages exist and each has hidden its spinner and holds a
        // drawable.
        Wait.until("both photos loaded from their file:// paths", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.findViewById(R.id.loading).getVisibility() != View.GONE
                        || ((ImageView) page.findViewById(R.id.image)).getDrawable() == null) {
                    return false;
                }
            }
            return pager.getChildCount() == 2;
        });
        assertNull(ShadowToast.getTextOfLatestToast()); // no load error
        TextView name = (TextView) viewer.findViewById(R.id.back_btn);
        TextView tips = (TextView) viewer.findViewById(R.id.photos_bottom_tips);
        // The title shows the current file name and the tips show position/count, so the second of
        // two photos reads 2/2.
        assertEquals(PHOTO_C + " 2/2", name.getText() + " " + tips.getText());
        pager.setCurrentItem(0);
        idle();
        assertEquals(PHOTO_D + " 1/2", name.getText() + " " + tips.getText());
        // The title text also works as the back button.
        name.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPlaysWithProgressPauseAndBack() throws Exception {
        open(VIDEO_A, VIDEO_B);
        // Group 0 is VIDEO_B then VIDEO_A, so (0, 1) opens VIDEO_A, while the intent carries both
        // videos.
        tapRow(0, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCPlayMp4Activity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(new String[]{path(VIDEO_B), path(VIDEO_A)}, intent.getStringArrayExtra("param_urls"));
        // Registers a 65000 ms duration with no preparation delay for VIDEO_A's path, so playback
        // can start once the surface exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(VIDEO_A)), new ShadowMediaPlayer.MediaInfo(65000, 0));

        SCPlayMp4Activity player = Robolectric.buildActivity(SCPlayMp4Activity.class, intent).setup().get();
        // the system makes the surface
        shadowOf((SurfaceView) player.findViewById(R.id.playmp4_video_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 360);
        // One second of fake playback gives progress 1000, shown as 00:01; the 65000 ms length
        // shows as 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        SeekBar seek = (SeekBar) player.findViewById(R.id.playmp4_video_seekbar);
        TextView left = (TextView) player.findViewById(R.id.playmp4_ctl_left_text);
        assertEquals(VIDEO_A, ((TextView) player.findViewById(R.id.back_btn)).getText().toString());
        assertEquals(65000, seek.getMax());
        assertEquals("01:05", ((TextView) player.findViewById(R.id.playmp4_ctl_right_text)).getText().toString());
        assertEquals(1000, seek.getProgress());
        assertEquals("00:01", left.getText().toString());

        player.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick(); // pause
        // Two seconds pass while paused and the time stays at 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:01", left.getText().toString());
        player.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick(); // play
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:02", left.getText().toString());
        // The key step is max/20 = 3250 ms, so 2000 becomes 5250, and one more second gives 6250,
        // shown as 00:06.
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)); // +65000/20
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:06", left.getText().toString());
        // Sixty more seconds run past 65000, after which the label reads 00:00 and the bar 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // played to the end: back at the start
        assertEquals("00:00 0", left.getText() + " " + seek.getProgress());

        player.findViewById(R.id.back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isFinishing());
    }

    @Test
    public void deleteRemovesSelectedFileAndRefreshes() throws Exception {
        open(VIDEO_A, PHOTO_C, PHOTO_D);
        // Ticks group 1 child 0, which is PHOTO_D, and presses delete.
        operate(R.id.file_opt_loc_delete, 1, 0);

        assertFalse(new File(media, PHOTO_D).exists());
        assertEquals(activity.getString(R.string.file_delete_ok), ShadowToast.getTextOfLatestToast());
        // A second of idling lets the list reload after the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(VIDEO_A, PHOTO_C), shown());
        click(R.id.filedev_edit);
        // After the reload, (1, 0) is PHOTO_C; the count reads 1, so the deleted file's tick was
        // not carried over.
        tapRow(1, 0);
        assertEquals(activity.getString(R.string.filedev_selected, 1), ((TextView) host.getView().findViewById(R.id.filedev_count)).getText().toString());
    }

    @Test
    public void shareOfTwoSendsMultiple() throws Exception {
        open(VIDEO_A, PHOTO_C, PHOTO_D);
        // Ticks both photos; the streams follow list order, with PHOTO_D first.
        operate(R.id.file_opt_loc_share, 1, 0, 1, 1);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Arrays.asList(Uri.fromFile(new File(path(PHOTO_D))), Uri.fromFile(new File(path(PHOTO_C)))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOfOneSendsSingleAndNothingSelectedDoesNothing() throws Exception {
        open(VIDEO_A, PHOTO_C);
        operate(R.id.file_opt_loc_share, 0, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(path(VIDEO_A))), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no pairs, edit mode opens and nothing is ticked; then share must start nothing, and
        // delete must show no toast and leave both files.
        operate(R.id.file_opt_loc_share);
        assertNull(shadowOf(activity).getNextStartedActivity());
        operate(R.id.file_opt_loc_delete);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(VIDEO_A, PHOTO_C), shown());
    }

    @Test
    public void shareOfAVideoAndAPhotoSendsAnyType() throws Exception {
        open(VIDEO_A, PHOTO_C);
        operate(R.id.file_opt_loc_share, 0, 0, 1, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("*/*", send.getType());
    }

    @Test
    public void mediaLibraryPageLeavesNoViewBehindInItsPager() {
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        // Position 1 is instantiated into a bare FrameLayout and then destroyed with the same
        // object, after which the container must have no children.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(new PhotoFragment());
        adapter.destroyItem(pager, 1, adapter.instantiateItem(pager, 1));
        assertEquals(0, pager.getChildCount());
    }
}
