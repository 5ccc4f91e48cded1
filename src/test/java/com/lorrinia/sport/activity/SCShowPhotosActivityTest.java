/*
 * A Robolectric test that the photo viewer runs one connection monitor thread while it is shown
 * and ends it when it is left. It counts live threads named ConnectionManager before and after the
 * activity's lifecycle steps, so threads left running by other tests are not counted.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;

import com.lorrinia.sport.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SCShowPhotosActivityTest {

    @Test
    public void coveredAndUncoveredThenLeftStopsItsMonitor() throws Exception {
        // Taken before the viewer is built, so only threads it starts are counted later.
        Set<Thread> before = monitors();
        Intent intent = new Intent().putExtra("param_urls", new String[]{"file:///sdcard/a1.jpg"})
                .putExtra("param_names", new String[]{"a1.jpg"});
        ActivityController<SCShowPhotosActivity> viewer = Robolectric.buildActivity(SCShowPhotosActivity.class, intent).setup();
        // A pause and resume must not leave a second monitor next to the first one.
        viewer.pause().resume(); // e.g. a dialog covered it for a while
        Set<Thread> started = monitors();
        started.removeAll(before);
        assertEquals(1, started.size());
        viewer.pause().stop();
        // The monitor ends on its own thread, so this polls until every live monitor was already
        // there at the start.
        Wait.until("its monitor ended", () -> before.containsAll(monitors()));
    }

    /** The connection monitors' probe threads that run now. */
    private static Set<Thread> monitors() {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads that have ended are skipped so that a finished monitor does not count.
            if (t.isAlive() && "ConnectionManager".equals(t.getName())) {
                found.add(t);
            }
        }
        return found;
    }
}
