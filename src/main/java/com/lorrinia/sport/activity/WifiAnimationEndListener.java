/*
 * When the search animation finishes, hides the searchOutLayout and shows the searchLayout;
 * animation start and repeat events do nothing.
 */
package com.lorrinia.sport.activity;

import android.view.View;
import android.view.animation.Animation;

class WifiAnimationEndListener implements Animation.AnimationListener {
    final SCWiFiSelectActivity activity;

    WifiAnimationEndListener(SCWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.searchOutLayout.setVisibility(View.GONE);
        activity.searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
