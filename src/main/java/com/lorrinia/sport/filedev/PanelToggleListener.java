/*
 * Flips AppState's panel flag and updates the panel views to match.
 */
package com.lorrinia.sport.filedev;

import android.view.View;

class PanelToggleListener implements View.OnClickListener {
    final AppState owner;
    PanelToggleListener(AppState a){
        owner=a;
    }
    @Override
    public void onClick(View v) {
        // The flag flips first, so the branch below reads the new state: opening shows both panels
        // and hides the toggle button, closing hides only panelLayout.
        owner.panelOpen = !owner.panelOpen;
        if(owner.panelOpen) {
            owner.panelLayout.setVisibility(View.VISIBLE);
            owner.panelExtraLayout.setVisibility(View.VISIBLE);
            owner.panelToggleButton.setVisibility(View.GONE);

        } else {
            owner.panelLayout.setVisibility(View.GONE);

        }
    }
}
