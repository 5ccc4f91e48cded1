/*
 * Exercises MainActivity's bottom tabs, its double-Back exit, and the entries on the home, help
 * and about screens that only show a toast. Helpers build the activity, switch tabs by clicking
 * RadioGroup children and return the fragment the container shows, find the ViewPager page that is
 * actually laid out, and assert exactly one toast per click. Each check comes after the main
 * looper is idled, so fragment transactions and pager changes have run.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.filedev.CameraFragment;
import com.lorrinia.sport.filedev.ExecutionFragment;
import com.lorrinia.sport.filedev.FileDevFragment;
import com.lorrinia.sport.filedev.MineFragment;
import com.lorrinia.sport.filedev.PhotoFragment;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup so the first fragment's views exist.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps the bottom tab at index and returns the fragment the container then shows. */
    private static Object tab(MainActivity home, int index) {
        ((RadioGroup) home.findViewById(R.id.main_rg)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns Object so callers check the fragment's type with instanceof.
        return home.getFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The page view the pager lays out (its adapter also adds a second, unused copy per page). */
    private static RecyclerView shownList(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View list = pager.getChildAt(i).findViewById(id);
            // Only the copy that was laid out has a width, which tells it apart from the unused
            // copy.
            if (list != null && list.getWidth() > 0) {
                return (RecyclerView) list;
            }
        }
        throw new AssertionError("no page shows list " + id);
    }

    private static void clickToasts(Activity activity, View root, int text, int... ids) {
        for (int id : ids) {
            // The count must rise by exactly one for each id, and the latest toast must carry the
            // given string.
            int before = ShadowToast.shownToastCount();
            root.findViewById(id).performClick();
            assertEquals("toasts after " + id, before + 1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fourHomeTabsSwitchAndMediaPagesFollowTheirIndicator() {
        // Set to true first, so the assert below proves that starting MainActivity resets it.
        FileDevFragment.downloading = true;
        MainActivity home = start();
        assertFalse(FileDevFragment.downloading);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof CameraFragment);
        assertNotNull(home.findViewById(R.id.miv_camer));

        assertTrue(tab(home, 1) instanceof PhotoFragment);
        // The view can no longer be found, so the Camera fragment's views have left the hierarchy.
        assertNull(home.findViewById(R.id.miv_camer));
        ViewPager pager = (ViewPager) home.findViewById(R.id.mviewpager);
        // The indicator's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((TabPageIndicator) home.findViewById(R.id.news_tpi)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("图片", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("视频", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        // Tapping the second label must move the pager, and moving the pager back must move the
        // selection, so both directions are checked.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(0).isSelected());

        assertTrue(tab(home, 2) instanceof ExecutionFragment);
        assertNull(home.findViewById(R.id.mviewpager));
        assertTrue(tab(home, 3) instanceof MineFragment);
        assertNotNull(home.findViewById(R.id.card_about));
        assertTrue(tab(home, 0) instanceof CameraFragment);
        assertNotNull(home.findViewById(R.id.miv_camer));
        // Each tab replaces the previous fragment's views, so Mine's card is gone after returning
        // to Camera.
        assertNull(home.findViewById(R.id.card_about));
    }

    @Test
    @SuppressWarnings("removal")
    public void backOnceOnlyShowsTheExitToastTwiceExits() {
        MainActivity home = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed and only shows the exit hint.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // the second press within 2 s calls System.exit(0): refused here, so the test JVM lives on
        SecurityManager before = System.getSecurityManager();
        // Allows every permission except exit, so the old manager can be restored and only
        // System.exit is turned into an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only when the second Back did not call System.exit.
            throw new AssertionError("the second Back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit guard.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void notAvailableEntriesOnlyToastAndMediaPagesListPlaceholders() {
        MainActivity home = start();
        View root = home.getWindow().getDecorView();
        // On the Camera tab, miv_camer3 and miv_camer4 only show a toast.
        clickToasts(home, root, R.string.toast_executive2, R.id.miv_camer3, R.id.miv_camer4);

        tab(home, 1);
        ViewPager pager = (ViewPager) home.findViewById(R.id.mviewpager);
        RecyclerView photos = shownList(pager, R.id.photo_pager_rcy);
        // Each media list shows a fixed 100 placeholder items, whatever is stored.
        assertEquals(100, photos.getAdapter().getItemCount());
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
        // Tapping an item shows its position after wo; position 1 gives wo1.
        assertEquals("wo1", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        // Lets the pager lay out the video page before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = shownList(pager, R.id.video_pager_rcy);
        assertEquals(100, videos.getAdapter().getItemCount());
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_video).performClick();
        assertEquals("wo0", ShadowToast.getTextOfLatestToast());

        tab(home, 3);
        clickToasts(home, root, R.string.toast_executive, R.id.tv_load, R.id.card_info, R.id.card_chat,
                R.id.card_forum, R.id.card_help_center, R.id.card_store);

        // Help and About are built directly, since only their own buttons are under test here.
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        clickToasts(help, help.getWindow().getDecorView(), R.string.toast_executive2,
                R.id.ll_prodect, R.id.ll_connect, R.id.ll_question);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View aboutRoot = about.getWindow().getDecorView();
        clickToasts(about, aboutRoot, R.string.toast_updata, R.id.deviec_update);
        clickToasts(about, aboutRoot, R.string.toast_executive, R.id.ll_clean, R.id.message_pull);
        // None of these clicks started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
