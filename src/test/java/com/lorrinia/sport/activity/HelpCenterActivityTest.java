/*
 * Checks the help center's camera chooser, opened from the Camera tab's right title icon. Its
 * popup offers three models, and each pick must close the popup and update the chosen label, the
 * bottom label and the picture. The second test checks that only the picked row shows its tick.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrinia.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void eachCameraModelChosenFromThePopupShowsItsNameAndPicture() {
        // reached as the user does: the Camera tab's right title icon
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the Camera fragment's views be added before the title icon is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.fragment_base_right_title_iv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), intent.getComponent().getClassName());
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, intent).setup().get();
        TextView chosen = (TextView) help.findViewById(R.id.tv_choose_camer);
        TextView bottom = (TextView) help.findViewById(R.id.tv_bottom);
        ImageView picture = (ImageView) help.findViewById(R.id.help_imager_camera);
        // Before any pick, the bottom label shows camera_name_4kup.
        assertEquals(help.getString(R.string.camera_name_4kup), bottom.getText().toString());

        // The three arrays are parallel, so row i must give name i and picture i; ll_camer1 comes
        // last, so the loop ends back on the model shown at start.
        int[] rows = {R.id.ll_camer2, R.id.ll_camer3, R.id.ll_camer1};
        int[] names = {R.string.camera_name_4k, R.string.camera_name_camera, R.string.camera_name_4kup};
        int[] pictures = {R.mipmap.ic_camera_add_4k, R.mipmap.ic_camera_add_z13, R.mipmap.ic_camera_add_4k_p};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(R.id.ll_choose_camer).performClick();
            // Each click on the chooser makes a new popup, so the latest one is fetched on every
            // round.
            PopupWindow popup = shadowOf(help.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(rows[i]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(help.getString(names[i]), chosen.getText().toString());
            assertEquals(help.getString(names[i]), bottom.getText().toString());
            // Compared by the resource id the drawable was created from, not by pixels.
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }

        help.findViewById(R.id.help_back_imager).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void theChosenCameraAloneIsTickedInThePopup() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        int[] rows = {R.id.ll_camer2, R.id.ll_camer3};
        int[] ticks = {R.id.iv_camer2, R.id.iv_camer3};
        for (int i = 0; i < rows.length; i++) { // a new popup each time
            help.findViewById(R.id.ll_choose_camer).performClick();
            View content = shadowOf(help.getApplication()).getLatestPopupWindow().getContentView();
            content.findViewById(rows[i]).performClick();
            assertEquals(View.VISIBLE, content.findViewById(ticks[i]).getVisibility());
            // The tick of the model shown at start must be hidden after either of the other picks.
            assertEquals(View.INVISIBLE, content.findViewById(R.id.iv_camer1).getVisibility());
        }
    }
}
