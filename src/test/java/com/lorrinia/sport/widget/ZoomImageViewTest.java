/*
 * Checks the matrix that ZoomImageView draws its bitmap with after a drag, after a pinch and after
 * the bitmap is replaced. setUp lays the view out and gives it a bitmap. Each test then feeds
 * hand-built touch events to onTouchEvent, calls onDraw on a Canvas that records the matrix, and
 * compares the scale and translation. Tests draw more than once to show that a gesture is applied
 * only once, not again on every redraw.
 */
package com.lorrinia.sport.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;

/** The zoomable picture: a 320x200 image (screen-wide) in a 200x100 view fits at 0.625, 12.5 px above its top. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class ZoomImageViewTest {

    private Activity activity;
    private ZoomImageView view;
    /**
     * Matrix values from the most recent drawBitmap call; each onDraw overwrites them.
     */
    private final float[] drawn = new float[9];
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            matrix.getValues(drawn);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        view = new ZoomImageView(activity, null);
        // Gives the view a parent; layout then fixes its size at 200 by 100.
        new FrameLayout(activity).addView(view);
        view.layout(0, 0, 200, 100);
        view.setBitmap(activity, Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888), activity);
        // The first draw fits the bitmap: 200/320 gives 0.625, and the scaled 125 px height is
        // centred in 100 px, so y is -12.5.
        view.onDraw(canvas);
    }

    @Test
    public void redrawAfterDragKeepsTheImage() {
        drag(10);
        view.onDraw(canvas);
        view.onDraw(canvas); // e.g. the view is invalidated for another reason
        // The 10 px drag moves y from -12.5 to -2.5, and the two extra draws must leave it there.
        assertDrawn(0.625f, 0, -2.5f);
    }

    @Test
    public void redrawAfterPinchKeepsTheImage() {
        pinch();
        view.onDraw(canvas);
        view.onDraw(canvas);
        // Fingers 50 px apart spread to 100 px, so the scale doubles; x becomes 100 + (0 - 100)·2
        // = -100 and y becomes 50 + (-12.5 - 50)·2 = -75.
        assertDrawn(1.25f, -100, -75); // twice the size around the fingers' midpoint (100, 50)
    }

    @Test
    public void newBitmapIsFittedAgain() {
        pinch();
        view.onDraw(canvas);
        view.setBitmap(activity, Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888), activity);
        view.onDraw(canvas);
        // The new bitmap is fitted from scratch, discarding the pinch's scale and offset; the drag
        // that follows starts from the fit.
        assertDrawn(0.625f, 0, -12.5f);
        drag(10);
        view.onDraw(canvas);
        assertDrawn(0.625f, 0, -2.5f);
    }

    private void drag(float down) {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 50));
        // A first move at the down point itself, with zero distance, before the real move.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 50));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 50 + down));
    }

    private void pinch() {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 75, 50));
        // Second finger down: pointer index 1 is packed into the action's upper bits.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 75, 50, 125, 50));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 50, 150, 50));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 50, 50));
    }

    private static MotionEvent event(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids follow array order; both times are 0 and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void assertDrawn(float scale, float x, float y) {
        // Only scale x and the two translations are compared, within 0.01.
        assertArrayEquals(new float[]{scale, x, y},
                new float[]{drawn[Matrix.MSCALE_X], drawn[Matrix.MTRANS_X], drawn[Matrix.MTRANS_Y]}, 0.01f);
    }
}
