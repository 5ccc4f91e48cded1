/*
 * Shows the loading dialog, turns loading on and then off, and expects the loading image to carry
 * no animation afterwards.
 */
package com.lorrinia.sport.widget;

import android.app.Activity;

import com.lorrinia.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SimpleLoadingDialogTest {

    @Test
    public void tickShowsWithoutTheLoadingAnimation() {
        SimpleLoadingDialog dialog = new SimpleLoadingDialog(Robolectric.setupActivity(Activity.class), R.style.confirm_dialog);
        dialog.show();
        // Loading is switched on first so that there is an animation for the next call to clear.
        dialog.setLoading(true);
        dialog.setLoading(false);
        assertNull(dialog.findViewById(R.id.loading_image).getAnimation());
    }
}
