/*
 * Reaches the About screen the way a user does, from the home screen's fourth tab. It then checks
 * the shown version, that the website entry sends a VIEW intent, and that the back image finishes
 * the screen.
 */
package com.lorrinia.sport.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrinia.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheAppVersionAndOpensTheWebsiteByViewIntent() {
        // reached as the user does: Mine tab, card "about"
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.main_rg)).getChildAt(3).performClick();
        // Lets the tab's fragment transaction run so card_about exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.card_about).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so the About activity is built from the intent
        // the card sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        // the manifest's versionName
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.ll_ie_web).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.actioncam.example", web.getDataString());

        // The back image must finish the screen rather than start another one.
        about.findViewById(R.id.image_back).performClick();
        assertTrue(about.isFinishing());
    }
}
