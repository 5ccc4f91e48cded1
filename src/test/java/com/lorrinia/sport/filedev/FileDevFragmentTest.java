package com.lorrinia.sport.filedev;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrinia.sport.R;
import com.lorrinia.sport.Wait;
import com.lorrinia.sport.activity.SCMainFragmentActivity;
import com.lorrinia.sport.activity.SCPlayDevMp4Activity;
import com.lorrinia.sport.activity.SCShowPhotosActivity;
import com.lorrinia.sport.model2.MediaFile;
import com.lorrinia.sport.standin.CameraStandIn;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page 1 of the control screen (the camera's files) against the camera stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FileDevFragmentTest {
    static final String V1 = "video/20240101_100000.mp4", V2 = "video/20240102_100000.mp4";
    static final String P1 = "photo/20240101_110000.jpg", P2 = "photo/20240102_110000.jpg", P3 = "photo/20240103_110000.jpg";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card, media, cache, thumbs;
    private CameraStandIn camera;
    private int port;
    private ServerSocket link;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private SCMainFragmentActivity activity;
    private FileDevListener host;
    private FileDevFragment page;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        int size = 3000;
        for (String f : new String[]{V1, V2, P1, P2, P3}) {
            put(f, size += 1000);
        }
        put("video/.thumb/20240101_100000.bmp", 50);
        put("video/.thumb/20240102_100000.bmp", 60);
        CCGlobal.MEDIA_DIR = (media = tmp.newFolder("media")).getPath();
        CCGlobal.DOWNLOAD_DIR = (cache = tmp.newFolder("download")).getPath();
        CCGlobal.THUMB_DIR = (thumbs = tmp.newFolder("thumb")).getPath();
        space(3_000_000); // about 11 GB free on the phone
        camera = new CameraStandIn(card, 0);
        port = camera.start();
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + port;
        CCGlobal.device = null;
        CCGlobal.isOffLineMode = false;
        CCGlobal.isInitDevice = false;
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
        FileDevFragment.downloading = false;
    }

    @Test
    public void listShowsCardFilesWithSizesCapacityThumbnailsAndFollowsTheCard() throws Exception {
        open();
        List<String> rows = new ArrayList<>(), expected = new ArrayList<>();
        for (int g = 0; g < 2; g++) {
            for (int c = 0; c < page.adapter.getChildrenCount(g); c++) {
                rows.add(row(g, c).getName() + ":" + row(g, c).getSize());
            }
        }
        for (String f : new String[]{V2, V1, P3, P2, P1}) {
            expected.add(name(f) + ":" + new File(card, f).length());
        }
        assertEquals(expected, rows);
        View photo = page.adapter.getChildView(1, 0, false, null, list());
        assertEquals(CCGlobal.getFileSizeInByte2M(8000), text(photo, R.id.file_child_size));
        long total = card.getTotalSpace() >> 20, used = 100 * (total - (card.getUsableSpace() >> 20)) / total;
        assertEquals(CCGlobal.getFileSizeInM2G(total), text(page.getView(), R.id.cdr_size_total));
        assertTrue(Math.abs(used - ((ProgressBar) page.getView().findViewById(R.id.cdr_size_progress)).getProgress()) <= 1);

        put("photo/20240104_110000.jpg", 100); // pull to refresh
        PullToRefreshExpandableListView pull = page.getView().findViewById(R.id.local_listbg);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{0, 10}, {2, 40}, {2, 60}, {2, 900}, {1, 900}}) { // down, moves, up
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        until("pulled", () -> page.adapter.getChildrenCount(1) == 4 && !pull.isRefreshing());

        File away = new File(tmp.getRoot(), "out");
        assertTrue(card.renameTo(away));
        until("card out", () -> toast(R.string.tfcard_removed) && page.adapter.getGroupCount() == 0);
        assertEquals("0GB", text(page.getView(), R.id.cdr_size_total));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.cdr_empty_view).getVisibility());
        assertTrue(away.renameTo(card));
        until("card in", () -> toast(R.string.tfcard_inserted) && page.adapter.getGroupCount() == 2);
    }

    @Test
    public void photoOpensFromCameraOrLocalCopyAndSwipes() throws Exception {
        Files.copy(new File(card, P2).toPath(), new File(media, name(P2)).toPath());
        open();
        tap(1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCShowPhotosActivity.class.getName(), intent.getComponent().getClassName());
        String base = "http://" + CCGlobal.DEVICE_ADDRESS + "/mnt/extsd/";
        assertArrayEquals(new String[]{base + P3, "file:///" + media + "/" + name(P2), base + P1},
                intent.getStringArrayExtra("param_urls"));
        SCShowPhotosActivity viewer = start(SCShowPhotosActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.pager);
        until("shown", () -> pager.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(0, ShadowToast.shownToastCount()); // no load failed
        assertEquals(name(P3) + " 1/3", text(viewer, R.id.back_btn) + " " + text(viewer, R.id.photos_bottom_tips));
        pager.setCurrentItem(2);
        until("swiped", () -> (name(P1) + " 3/3").equals(text(viewer, R.id.back_btn) + " " + text(viewer, R.id.photos_bottom_tips)));
    }

    @Test
    public void videoStreamsIntoCacheWhilePlayingAndBackRefreshesTheList() throws Exception {
        open();
        tap(0, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://" + CCGlobal.DEVICE_ADDRESS + "/mnt/extsd/" + V1, intent.getStringArrayExtra("param_urls")[1]);
        SCPlayDevMp4Activity player = start(SCPlayDevMp4Activity.class, intent);
        File cached = new File(cache, name(V1));
        VideoView video = player.findViewById(R.id.playmp4_video_view);
        until("streamed", () -> cached.getPath().equals(shadowOf(video).getVideoPath())
                && player.getString(R.string.playmp4_has_downloaded).equals(text(player, R.id.playmp4_ctl_right_tips)));
        assertArrayEquals(Files.readAllBytes(new File(card, V1).toPath()), Files.readAllBytes(cached.toPath()));

        put("video/20240103_100000.mp4", 100);
        player.findViewById(R.id.back_btn).performClick(); // tells the list to refresh
        until("list refreshed", () -> player.isFinishing() && page.adapter.getChildrenCount(0) == 3);
        assertEquals(player.getString(R.string.file_has_cached), text(page.adapter.getChildView(0, 2, false, null, list()), R.id.file_child_progress));
    }

    @Test
    public void editModeChecksRowsAndReportsTheCountToTheHost() throws Exception {
        open();
        click(R.id.filedev_edit);
        tap(0, 0);
        tap(1, 2);
        assertTrue(row(0, 0).isEditing() && row(1, 2).isEditing() && !row(1, 0).isEditing());
        assertEquals(activity.getString(R.string.filedev_selected, 2), text(host.getView(), R.id.filedev_count));
        click(R.id.filedev_choose_all);
        assertEquals(activity.getString(R.string.filedev_selected, 5), text(host.getView(), R.id.filedev_count));
        click(R.id.filedev_choose_all);
        assertEquals(activity.getString(R.string.filedev_selected, 0), text(host.getView(), R.id.filedev_count));
        assertFalse(row(1, 2).isEditing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.adapter.isCheckable());
        assertEquals(activity.getString(R.string.filedev_edit), text(host.getView(), R.id.filedev_edit));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void selectAllDownloadsIntoMediaSkippingOrCopyingLocalCopies() throws Exception {
        Files.write(new File(media, name(P1)).toPath(), "kept".getBytes());
        Files.copy(new File(card, V2).toPath(), new File(cache, name(V2)).toPath());
        open();
        List<Integer> replies = new CopyOnWriteArrayList<>();
        UNTool.UNToolCallbackListener app = ReflectionHelpers.getField(activity, "toolCallback");
        UNTool.getInstance().setCallbackListener(m -> {
            replies.add(m.getIOCTRLType());
            app.handleUNToolCallback(m);
        });
        download(true);
        until("downloaded", () -> same(V1) && same(V2) && same(P2) && same(P3) && toast(R.string.file_down_all_success));
        assertEquals("kept", new String(Files.readAllBytes(new File(media, name(P1)).toPath())));
        assertTrue(ShadowToast.showedToast(name(P1) + activity.getString(R.string.file_has_download)));
        for (String f : new String[]{V1, V2, P3}) {
            assertTrue(f, ShadowToast.showedToast(name(f) + activity.getString(R.string.file_download_success)));
        }
        until("preview back", () -> replies.containsAll(Arrays.asList(41053, 41055)));
        assertEquals(activity.getString(R.string.file_has_downloaded), text(page.adapter.getChildView(0, 1, false, null, list()), R.id.file_child_progress));
    }

    @Test
    public void tappingTheDownloadingFileOffersToStopItAndBothButtonsStopIt() throws Exception {
        put("video/20240105_100000.mp4", 2_000_000);
        CCGlobal.DEVICE_ADDRESS = "127.0.0.1:" + slowLink();
        open();
        for (int button : new int[]{R.id.confirm, R.id.cancel}) {
            click(R.id.filedev_edit);
            tap(0, 0);
            tap(0, 1);
            click(R.id.filedev_opt);
            ShadowDialog.getLatestDialog().findViewById(R.id.file_opt_dev_download).performClick();
            until("downloading", () -> FileDevFragment.downloading);
            tap(1, 0);
            assertTrue(toast(R.string.file_downloading));
            assertNull(shadowOf(activity).getNextStartedActivity());
            tap(0, 0);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("文件正在下载 你确定要退出吗 ？", text(ask.getWindow().getDecorView(), R.id.content));
            ask.findViewById(button).performClick();
            until("stopped", () -> !FileDevFragment.downloading && !ask.isShowing() && media.list().length == 0);
        }
    }

    @Test
    public void deleteEmptiesTheCardThenTheNewestCaptureFindsNothing() throws Exception {
        Files.copy(new File(card, V1).toPath(), new File(cache, name(V1)).toPath());
        open();
        click(R.id.filedev_edit);
        click(R.id.filedev_choose_all);
        click(R.id.filedev_opt);
        ShadowDialog.getLatestDialog().findViewById(R.id.file_opt_dev_delete).performClick();
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_deleting), text(deleting.getWindow().getDecorView(), R.id.content));
        until("deleted", () -> !deleting.isShowing() && toast(R.string.file_delete_ok) && page.adapter.getGroupCount() == 0);
        assertEquals(0, Files.walk(card.toPath()).filter(p -> p.toFile().isFile() && !p.toString().contains(".camera")).count());
        assertFalse(new File(cache, name(V1)).exists());

        click(R.id.filedev_latest);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_loading), text(loading.getWindow().getDecorView(), R.id.content));
        until("nothing to open", () -> !loading.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void latestOpensTheNewestCapturePhotoOrVideoByName() throws Exception {
        open();
        Intent[] next = new Intent[1];
        click(R.id.filedev_latest);
        until("photo opened", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SCShowPhotosActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(name(P3), next[0].getStringArrayExtra("param_names")[next[0].getIntExtra("param_index", -1)]);
        put("video/20240104_100000.mp4", 100);
        click(R.id.filedev_latest);
        until("video opened", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SCPlayDevMp4Activity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("20240104_100000.mp4", next[0].getStringArrayExtra("param_names")[next[0].getIntExtra("param_index", -1)]);
    }

    @Test
    public void downloadRefusedWithNothingSelectedOrTooLittleSpace() throws Exception {
        open();
        download(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(page.adapter.isCheckable());
        assertEquals(0, ShadowToast.shownToastCount());
        space(40_000); // 160 MB free: below what the phone keeps free
        download(true);
        until("refused", () -> toast(R.string.big_file_storage_notenougth_download_fail));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, media.list().length);
    }

    @Test
    public void videoStreamingRefusedOver200MBOrWhenSpaceWouldRunOut() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(card, "video/20240109_100000.mp4"), "rw")) {
            big.setLength(201L << 20); // sparse
        }
        open();
        tap(0, 0);
        assertTrue(toast(R.string.big_file_over_200M));
        space(20_000); // 80 MB free
        host.localFileFragment.requestListRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        tap(0, 1);
        assertTrue(toast(R.string.big_file_storage_notenougth));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void open() throws Exception {
        ActivityController<SCMainFragmentActivity> c = Robolectric.buildActivity(SCMainFragmentActivity.class,
                new Intent().putExtra("ssid", "UN-CAM")).setup();
        opened.add(c);
        activity = c.get();
        Wait.until("camera found", () -> CCGlobal.device != null);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileDevListener) {
                host = (FileDevListener) f;
            }
        }
        page = host.fileDevFragment;
        until("list with thumbnails", () -> page.adapter.getGroupCount() == 2
                && row(1, 0).getUrl().startsWith("http") && thumbs.list().length == 2);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Edit mode, select all (or nothing), then download from the action sheet. */
    private void download(boolean all) {
        click(R.id.filedev_edit);
        if (all) {
            click(R.id.filedev_choose_all);
        }
        click(R.id.filedev_opt);
        ShadowDialog.getLatestDialog().findViewById(R.id.file_opt_dev_download).performClick();
    }

    /** Runs the main looper with its clock going, so delayed messages fall due. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        Wait.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private void click(int id) {
        host.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExpandableListView list() {
        return ((PullToRefreshExpandableListView) page.getView().findViewById(R.id.local_listbg)).getRefreshableView();
    }

    private void tap(int group, int child) {
        ExpandableListView list = list();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaFile row(int group, int child) {
        return (MediaFile) page.adapter.getChild(group, child);
    }

    private static String text(Object root, int id) {
        View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private boolean toast(int id) {
        return ShadowToast.showedToast(activity.getString(id));
    }

    private boolean same(String f) throws IOException {
        File got = new File(media, name(f));
        return got.exists() && Arrays.equals(Files.readAllBytes(new File(card, f).toPath()), Files.readAllBytes(got.toPath()));
    }

    private static String name(String path) {
        return path.substring(path.indexOf('/') + 1);
    }

    private void put(String path, int size) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        Files.write(f.toPath(), b);
    }

    private static void space(int freeBlocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, freeBlocks, freeBlocks);
    }

    /** A slow Wi-Fi link to the camera: each way, at most 4 KB every 10 ms. */
    private int slowLink() throws IOException {
        link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket phone = link.accept(), cam = new Socket("127.0.0.1", port);
                    pump(phone, cam);
                    pump(cam, phone);
                }
            } catch (IOException e) {
                // link closed
            }
        }).start();
        return link.getLocalPort();
    }

    private static void pump(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = from.getInputStream().read(b)) > 0; Thread.sleep(10)) {
                    to.getOutputStream().write(b, 0, n);
                }
            } catch (Exception e) {
                // one side closed
            }
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
