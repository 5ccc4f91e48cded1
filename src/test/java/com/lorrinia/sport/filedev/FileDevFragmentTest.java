/*
 * Tests FileDevFragment, the page of camera files held by a FileDevListener fragment in
 * SCMainFragmentActivity. It runs against a CameraStandIn that serves a temporary card with two
 * videos, three photos and two video thumbnails. Media, download cache and thumbnail folders are
 * temporary folders set into CCGlobal, and ShadowStatFs sets the phone's free space. Helpers open
 * the screen and find the host and page, put rows into edit mode and choose sheet actions, tap
 * list rows, and poll with until(), which advances the main looper 100 ms per check so that both
 * network replies and delayed messages are handled. Every activity started goes into opened so
 * that tearDown closes them all. slowLink puts a slow relay between app and camera for tests that
 * need a download still in flight.
 */
package com.lorrinia.sport.filedev;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.activity.*;
import com.lorrinia.sport.model2.MediaFile;
import com.lorrinia.sport.standin.CameraStandIn;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Page 1 of the control screen, the camera's files, against the camera stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FileDevFragmentTest {
    /**
     * Paths are relative to the card root; name() drops the folder, so V1 becomes a1.mp4.
     */
    static final String V1 = "video/a1.mp4", V2 = "video/a2.mp4",
            P1 = "photo/a1.jpg", P2 = "photo/a2.jpg", P3 = "photo/a3.jpg";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card, media, cache, thumbs;
    private CameraStandIn camera;
    private int port;
    private ServerSocket link;
    /**
     * The relay threads read held while the test thread writes it, so it is volatile.
     */
    private volatile boolean held;
    /**
     * Activities are kept in start order, so index 0 is the main screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private SCMainFragmentActivity activity;
    private FileDevListener host;
    private FileDevFragment page;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        // Sizes grow by 20,000 from 3000: V1 23,000, V2 43,000, P1 63,000, P2 83,000, P3 103,000,
        // and the thumbnails 123,000 and 143,000. The list test shows these as 0.02M to 0.10M.
        int size = 3000;
        for (String f : new String[]{V1, V2, P1, P2, P3, "video/.thumb/a1.bmp", "video/.thumb/a2.bmp"}) {
            put(f, size += 20_000);
        }
        CCGlobal.MEDIA_DIR = (media = tmp.newFolder("media")).getPath();
        CCGlobal.DOWNLOAD_DIR = (cache = tmp.newFolder("download")).getPath();
        CCGlobal.THUMB_DIR = (thumbs = tmp.newFolder("thumb")).getPath();
        // The first list test deletes these copies so that the page has to fetch them again.
        for (String t : new String[]{"a1.bmp", "a2.bmp"}) { // fetched on an earlier visit
            Files.copy(new File(card, "video/.thumb/" + t).toPath(), new File(thumbs, t).toPath());
        }
        // At the 4096-byte blocks ShadowStatFs reports, 3,000,000 blocks are 12,288,000,000 bytes.
        space(3_000_000); // 11 GB free on the phone
        port = (camera = new CameraStandIn(card, 0)).start();
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + port;
        CCGlobal.device = null;
        // The chained assignment sets both flags to false.
        CCGlobal.isOffLineMode = CCGlobal.isInitDevice = false;
    }

    @After
    public void tearDown() throws IOException {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        UNTool.getInstance().sendDisConnectDevice(CCGlobal.device == null ? 0 : CCGlobal.device.getSid());
        camera.stop();
        if (link != null) {
            link.close();
        }
        // downloading is static, so a test that ends mid-download would leave it set for the next
        // test.
        FileDevFragment.downloading = false;
    }

    @Test
    public void listShowsTheCardWithSizesCapacityThumbnails() throws Exception {
        for (File f : thumbs.listFiles()) {
            f.delete();
        }
        open();
        // Both deleted thumbnails must come back from the camera before the rows are read.
        until("thumbnails", () -> thumbs.list().length == 2);
        String rows = "";
        for (int g = 0; g < 2; g++) {
            for (int c = 0; c < page.adapter.getChildrenCount(g); c++) {
                // Each row's view comes from the adapter with the real list as its parent, and its
                // size text is read from that view.
                rows += row(g, c).getName() + ":" + text(page.adapter.getChildView(g, c, false, null, list()), R.id.file_child_size) + " ";
            }
        }
        // Videos come first, then photos, each in reverse name order. For example, a3.jpg is
        // 103,000 bytes, about 0.098 MB, and shows as 0.10M.
        assertEquals("a2.mp4:0.04M a1.mp4:0.02M a3.jpg:0.10M a2.jpg:0.08M a1.jpg:0.06M ", rows);
        // The card is a folder on the test machine's disk, so capacity comes from that file
        // system. Used percent is 100 times used MB over total MB, and the tolerance of 2 covers
        // rounding and disk changes between reads.
        long total = card.getTotalSpace() >> 20, used = 100 * (total - (card.getUsableSpace() >> 20)) / total;
        assertEquals(CCGlobal.getFileSizeInM2G(total), text(page.getView(), R.id.cdr_size_total));
        assertTrue(Math.abs(used - ((ProgressBar) page.getView().findViewById(R.id.cdr_size_progress)).getProgress()) <= 2);

        put("photo/a4.jpg", 100);
        PullToRefreshExpandableListView pull = page.getView().findViewById(R.id.local_listbg);
        long t = SystemClock.uptimeMillis();
        // Actions 0, 2 and 1 are DOWN, MOVE and UP: a drag at x 50 from y 10 to 900. Afterwards
        // the new a4.jpg must give four photo rows.
        for (int[] e : new int[][]{{0, 10}, {2, 40}, {2, 60}, {2, 900}, {1, 900}}) { // the finger pulls down
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        until("pulled", () -> page.adapter.getChildrenCount(1) == 4 && !pull.isRefreshing());

        File away = new File(tmp.getRoot(), "out");
        // Renaming the card folder away makes the server find no card; renaming it back must bring
        // both groups back with the inserted toast.
        assertTrue(card.renameTo(away));
        until("card out", () -> toast(R.string.tfcard_removed) && page.adapter.getGroupCount() == 0);
        assertEquals("0GB", text(page.getView(), R.id.cdr_size_total));
        assertTrue(away.renameTo(card));
        until("card in", () -> toast(R.string.tfcard_inserted) && page.adapter.getGroupCount() == 2);
    }

    @Test
    public void photoOpensAndSwipes() throws Exception {
        Files.copy(new File(card, P2).toPath(), new File(media, name(P2)).toPath());
        open();
        // Row (1, 0) is a3.jpg, and the addresses follow list order.
        tap(1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String base = "http://" + CCGlobal.DEVICE_ADDRESS + "/mnt/extsd/";
        assertArrayEquals(new String[]{base + P3, "file:///" + media + "/" + name(P2), base + P1},
                intent.getStringArrayExtra("param_urls"));
        // The recorded intent is started by hand, since Robolectric does not launch it.
        Activity viewer = start(SCShowPhotosActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.pager);
        until("shown", () -> pager.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(0, ShadowToast.shownToastCount()); // no load failed
        assertEquals(name(P3) + " 1/3", text(viewer, R.id.back_btn) + " " + text(viewer, R.id.photos_bottom_tips));
        // The third page shows a1.jpg as 3/3.
        pager.setCurrentItem(2);
        until("swiped", () -> (name(P1) + " 3/3").equals(text(viewer, R.id.back_btn) + " " + text(viewer, R.id.photos_bottom_tips)));
    }

    @Test
    public void videoStreamsIntoTheCacheWhilePlaying() throws Exception {
        open();
        // Group 0 lists a2.mp4 before a1.mp4, so row (0, 1) is V1.
        tap(0, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCPlayDevMp4Activity.class.getName(), intent.getComponent().getClassName());
        Activity player = start(SCPlayDevMp4Activity.class, intent);
        File cached = new File(cache, name(V1));
        VideoView video = player.findViewById(R.id.playmp4_video_view);
        // Playback must use the cache file, and the tip must say the download is complete.
        until("streamed", () -> cached.getPath().equals(shadowOf(video).getVideoPath())
                && player.getString(R.string.playmp4_has_downloaded).equals(text(player, R.id.playmp4_ctl_right_tips)));
        assertArrayEquals(Files.readAllBytes(new File(card, V1).toPath()), Files.readAllBytes(cached.toPath()));
        ReflectionHelpers.setField(player, "m_bDownloadEnd", false); // as if a quarter had arrived
        // 1000 of 4000 bytes is the quarter from the note above.
        ReflectionHelpers.setField(player, "dlSize", 1000L);
        ReflectionHelpers.setField(player, "fileSize", 4000L);
        shadowOf(video).setDuration(100_000);
        ((SCPlayDevMp4Activity) player).onProgressChanged(player.findViewById(R.id.playmp4_video_seekbar), 90_000, true);
        assertEquals(22_000, video.getCurrentPosition()); // a drag past it snaps back: 25 % of 100 s, less 3 s
        // Row (0, 2) is a1.mp4 once a3.mp4 is listed first, and it shows as cached because
        // streaming left its file in the cache.
        put("video/a3.mp4", 100);
        player.findViewById(R.id.back_btn).performClick(); // the list is told to refresh
        until("list refreshed", () -> player.isFinishing() && page.adapter.getChildrenCount(0) == 3);
        assertEquals(player.getString(R.string.file_has_cached), text(page.adapter.getChildView(0, 2, false, null, list()), R.id.file_child_progress));
    }

    @Test
    public void editModeReportsTheCountToTheHost() throws Exception {
        open();
        click(R.id.filedev_edit);
        // In edit mode a tap selects instead of opening: rows (0, 0) a2.mp4 and (1, 2) a1.jpg.
        tap(0, 0);
        tap(1, 2);
        assertTrue(row(0, 0).isEditing() && row(1, 2).isEditing() && !row(1, 0).isEditing());
        assertEquals(activity.getString(R.string.filedev_selected, 2), text(host.getView(), R.id.filedev_count));
        click(R.id.filedev_choose_all);
        assertEquals(activity.getString(R.string.filedev_selected, 5), text(host.getView(), R.id.filedev_count));
        // Choose-all toggles: the first click selects all five and the second clears them.
        click(R.id.filedev_choose_all);
        assertEquals(activity.getString(R.string.filedev_selected, 0), text(host.getView(), R.id.filedev_count));
        // Back in edit mode leaves edit mode instead of finishing the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.adapter.isCheckable() || activity.isFinishing());
        assertEquals(activity.getString(R.string.filedev_edit), text(host.getView(), R.id.filedev_edit));
    }

    @Test
    public void selectedFilesDownloadIntoMedia() throws Exception {
        // V2 already in media with other content must be skipped and left as it is.
        Files.write(new File(media, name(V2)).toPath(), "kept".getBytes()); // downloaded before
        Files.copy(new File(card, P1).toPath(), new File(cache, name(P1)).toPath()); // streamed before
        // The relay's port goes into the address, so all camera traffic passes through slowLink.
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + slowLink();
        open();
        List<Integer> replies = new CopyOnWriteArrayList<>();
        // The app's private callback is wrapped, so every reply's IOCTRL type is recorded and then
        // handled as before.
        UNTool.UNToolCallbackListener app = ReflectionHelpers.getField(activity, "toolCallback");
        UNTool.getInstance().setCallbackListener(m -> {
            replies.add(m.getIOCTRLType());
            app.handleUNToolCallback(m);
        });
        // Rows (0, 0) and (1, 2) are V2 and P1.
        act(R.id.file_opt_dev_download, false, 0, 0, 1, 2);
        until("skipped and copied", () -> same(P1) && page.selectedFiles.isEmpty()
                && toast(name(V2), R.string.file_has_download)
                && toast(name(P1), R.string.file_download_success));
        assertEquals("kept", new String(Files.readAllBytes(new File(media, name(V2)).toPath())));
        // While held, the download cannot finish before the whole selection is queued.
        held = true; // the camera's answers wait until the whole selection is queued
        act(R.id.file_opt_dev_download, true);
        until("queued", () -> page.selectedFiles.isEmpty());
        held = false;
        until("downloaded", () -> same(V1) && same(P2) && same(P3) && toast(R.string.file_down_all_success)
                && replies.containsAll(Arrays.asList(41053, 41055))); // preview stopped, then started again
        assertTrue(toast(name(P3), R.string.file_download_success));
    }

    @Test
    public void tappingTheDownloadingFileStopsIt() throws Exception {
        // At 4096 bytes per 10 ms, about 409,600 bytes a second, the 2,000,000 bytes take about 5
        // s. The download is still running when the rows are tapped.
        put("video/a5.mp4", 2_000_000);
        Files.write(new File(thumbs, "a5.bmp").toPath(), new byte[1]);
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + slowLink();
        open();
        // The same flow runs once confirming and once cancelling the question. Both times the
        // download must end with nothing left in media.
        for (int button : new int[]{R.id.confirm, R.id.cancel}) {
            // Rows (0, 0) and (0, 1) are a5.mp4 and a2.mp4, since a5 sorts first.
            act(R.id.file_opt_dev_download, false, 0, 0, 0, 1);
            until("downloading", () -> FileDevFragment.downloading);
            // Tapping another row while downloading only shows a toast.
            tap(1, 0);
            assertTrue(toast(R.string.file_downloading));
            tap(0, 0);
            Dialog ask = ShadowDialog.getLatestDialog();
            ask.findViewById(button).performClick();
            until("stopped", () -> !FileDevFragment.downloading && !ask.isShowing() && media.list().length == 0);
        }
    }

    @Test
    public void deleteEmptiesTheCard() throws Exception {
        // The cached copy of V1 must go along with the card file.
        Files.copy(new File(card, V1).toPath(), new File(cache, name(V1)).toPath());
        open();
        act(R.id.file_opt_dev_delete, true);
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_deleting), text(deleting, R.id.content));
        until("deleted", () -> !deleting.isShowing() && toast(R.string.file_delete_ok) && page.adapter.getGroupCount() == 0);
        // The card's photo folder remains, but empty.
        assertArrayEquals(new String[0], new File(card, "photo").list());
        assertFalse(new File(cache, name(V1)).exists());

        // With the card empty, latest shows loading, closes it, and starts nothing.
        click(R.id.filedev_latest);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_loading), text(loading, R.id.content));
        until("nothing to open", () -> !loading.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void formatOnTheSettingsScreenEmptiesTheListOnReturn() throws Exception {
        open();
        // Pausing and stopping the main screen stands for the settings screen covering it.
        ActivityController<?> main = opened.get(0);
        main.pause().stop();
        SCSettingActivity settings = start(SCSettingActivity.class, new Intent());
        List<Integer> replies = new CopyOnWriteArrayList<>();
        // Replies now go to the settings screen, while the types are recorded as they pass.
        UNTool.getInstance().setCallbackListener(m -> {
            replies.add(m.getIOCTRLType());
            settings.handleUNToolCallback(m);
        });
        ExpandableListView rows = settings.findViewById(R.id.setting_listview);
        // Group 3, child 0 of the settings list starts the format, which the confirm button then
        // runs.
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.midtips_confirm).performClick();
        until("card emptied", () -> card.list().length == 1);
        // the list's refreshes (on the screen's opening and on the format) are answered to the settings screen
        until("refreshes answered", () -> replies.stream().filter(t -> t == 41003).count() == 2);
        // The settings screen is index 1; closing it and restarting the main screen must bring the
        // list up empty.
        opened.remove(1).pause().stop().destroy();
        main.restart().resume();
        until("list emptied", () -> page.adapter.getGroupCount() == 0);
    }

    @Test
    public void latestOpensTheNewestCapture() throws Exception {
        open();
        // Latest first opens P3, the newest photo, and then the newly put a4.mp4 in the player.
        click(R.id.filedev_latest);
        assertEquals(name(P3), opened(SCShowPhotosActivity.class));
        put("video/a4.mp4", 100);
        click(R.id.filedev_latest);
        assertEquals("a4.mp4", opened(SCPlayDevMp4Activity.class));
    }

    @Test
    public void refusalsOfDownloadAndStreaming() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(card, "video/a9.mp4"), "rw")) {
            // 201L << 20 is 210,763,776 bytes, 1 MB over the 200 MB limit. a9.mp4 sorts first, so
            // row (0, 0) is it.
            big.setLength(201L << 20); // sparse
        }
        open();
        act(R.id.file_opt_dev_download, false); // nothing selected: nothing happens
        // Three seconds of looper time let any delayed reaction show before the checks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(page.adapter.isCheckable());
        assertEquals(0, ShadowToast.shownToastCount());
        tap(0, 0);
        assertTrue(toast(R.string.big_file_over_200M));
        space(20_000); // 80 MB free: a batch would eat into what the phone keeps, a video into the last 100 MB
        host.localFileFragment.requestListRefresh();
        // Row (0, 1) is now a2.mp4.
        tap(0, 1);
        assertTrue(toast(R.string.big_file_storage_notenougth));
        assertNull(shadowOf(activity).getNextStartedActivity());
        act(R.id.file_opt_dev_download, true);
        until("refused", () -> toast(R.string.big_file_storage_notenougth_download_fail));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The refused batch leaves media empty.
        assertEquals(0, media.list().length);
    }

    private void open() throws Exception {
        activity = start(SCMainFragmentActivity.class, new Intent().putExtra("ssid", "UN-CAM"));
        // The search runs on real sockets, so this waits with Wait.until and not the
        // looper-stepping until().
        Wait.until("camera found", () -> CCGlobal.device != null);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The host is found by type among the activity's fragments.
            if (f instanceof FileDevListener) {
                host = (FileDevListener) f;
            }
        }
        page = host.fileDevFragment;
        // Two groups, and an http address on the first photo, mean the camera's list has been
        // loaded.
        until("list with thumbnails", () -> page.adapter.getGroupCount() == 2
                && row(1, 0).getUrl().startsWith("http"));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the full start-up, and the controller is kept so that tearDown closes it.
        opened.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(opened.get(opened.size() - 1).get());
    }

    private String opened(Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda hand the intent out.
        until("opened", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // The shown file is the name at param_index in param_names.
        return next[0].getStringArrayExtra("param_names")[next[0].getIntExtra("param_index", -1)];
    }

    /** Edit mode, all files or the given rows (group, child, ...), then an action of the sheet. */
    private void act(int action, boolean all, int... rows) {
        click(R.id.filedev_edit);
        if (all) {
            click(R.id.filedev_choose_all);
        }
        for (int i = 0; i < rows.length; i += 2) {
            tap(rows[i], rows[i + 1]);
        }
        click(R.id.filedev_opt);
        // The latest dialog is the sheet that filedev_opt opened.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /** Runs the main looper with its clock going, so delayed messages fall due. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        Wait.until(what, () -> {
            // Each poll moves the main clock 100 ms, so delayed messages fall due while real
            // threads work.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private void click(int id) {
        // The edit, choose-all and sheet buttons live in the host's view, not the page's.
        host.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ExpandableListView list() {
        return ((PullToRefreshExpandableListView) page.getView().findViewById(R.id.local_listbg)).getRefreshableView();
    }

    private void tap(int group, int child) {
        ShadowLooper.idleMainLooper();
        // The group and child become a packed position, then the list's flat position, which
        // performItemClick takes.
        list().performItemClick(null, list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        ShadowLooper.idleMainLooper();
    }

    private MediaFile row(int group, int child) {
        return (MediaFile) page.adapter.getChild(group, child);
    }

    private static String text(Object root, int id) {
        // Root may be a View, a Dialog or an Activity; any other type fails the cast.
        View v = root instanceof View ? ((View) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private boolean toast(int id) {
        // An empty name prefix makes the check match the plain string.
        return toast("", id);
    }

    private boolean toast(String name, int id) {
        // showedToast looks at every toast shown so far, not only the latest. Per-file toasts
        // start with the file name.
        return ShadowToast.showedToast(name + activity.getString(id));
    }

    private boolean same(String f) throws IOException {
        File got = new File(media, name(f));
        // Compares the whole content with the card's file, not just the name.
        return got.exists() && Arrays.equals(Files.readAllBytes(new File(card, f).toPath()), Files.readAllBytes(got.toPath()));
    }

    private static String name(String path) {
        // The text after the first slash: "video/a1.mp4" gives "a1.mp4". A path with no slash
        // comes back whole.
        return path.substring(path.indexOf('/') + 1);
    }

    private void put(String path, int size) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        // The seed is the size, so files of equal size get equal bytes and files of different
        // sizes differ.
        new Random(size).nextBytes(b);
        Files.write(f.toPath(), b);
    }

    private static void space(int freeBlocks) {
        // Total is 4,000,000 blocks, and both free and available are set to the given count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, freeBlocks, freeBlocks);
    }

    /** A slow Wi-Fi link to the camera: 4 KB each way every 10 ms; while held, nothing comes from the camera. */
    private int slowLink() throws IOException {
        // Port 0 on loopback takes any free port, with a backlog of 50.
        link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    // Each app connection is paired with its own new connection to the camera's
                    // port.
                    Socket[] ends = {link.accept(), new Socket("127.0.0.1", port)};
                    for (int i = 0; i < 2; i++) {
                        Socket from = ends[i], to = ends[1 - i];
                        // Only the camera-to-app direction (i == 1) waits while held.
                        boolean down = i == 1;
                        new Thread(() -> {
                            byte[] b = new byte[4096];
                            try (Socket in = from; Socket out = to) {
                                // At most 4096 bytes pass per 10 ms sleep. The loop ends when read
                                // stops returning bytes. Closing both sockets then ends the other
                                // direction's copy through its exception.
                                for (int n; (n = in.getInputStream().read(b)) > 0; Thread.sleep(10)) {
                                    while (down && held) {
                                        Thread.sleep(5);
                                    }
                                    out.getOutputStream().write(b, 0, n);
                                }
                            } catch (Exception closed) {
                            }
                        }).start();
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
        return link.getLocalPort();
    }

    @Test
    public void latestWithOnlyMalformedEntriesOpensNothing() throws Exception {
        open();
        FileDevFragment.downloading = true; // the refresh stays home: the camera's answer is the list below
        click(R.id.filedev_latest);
        Dialog loading = ShadowDialog.getLatestDialog();
        byte[] list = "garbage;".getBytes();
        // The reply is type 40998 with two little-endian ints, 0 and 1, followed by the bytes of
        // "garbage;".
        page.handleRefreshMsgCallBack(new com.meltelin.un.tool.domain.IOCtrlReturnMsg(40998, java.nio.ByteBuffer.allocate(8 + list.length)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(1).put(list).array()));
        // The loading dialog must close with no activity started.
        until("nothing to open", () -> !loading.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewPageLeavesDownloadModeWhileAnEarlierPagesSelectionStands() throws Exception {
        open();
        click(R.id.filedev_edit);
        tap(0, 0); // and the screen is left with it ticked
        // The first main screen is destroyed and dropped from opened. Clearing device makes open()
        // wait for a new search.
        opened.remove(0).pause().stop().destroy();
        CCGlobal.device = null;
        open();
        page.setDownMode(false); // as when a batch of downloads ends
        // selectedDownFiles is static and outlives the destroyed page. It must be empty after the
        // new page leaves download mode.
        assertEquals(0, ((List<?>) ReflectionHelpers.getStaticField(FileDevFragment.class, "selectedDownFiles")).size());
    }
}
