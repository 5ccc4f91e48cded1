/*
 * Maps the four segments of an SCSegmentButton to the matching display methods of a
 * PrimaryFragment.
 */
package com.lorrinia.sport.filedev;

import android.widget.Button;

import com.lorrinia.sport.widget.SCSegmentButton;

class PrimarySegmentListener implements SCSegmentButton.SegmentSelectionListener {
    final PrimaryFragment owner;

    PrimarySegmentListener(PrimaryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentSelected(int index, Button titleButton) {
        switch (index) {
            case 0:
                // Only the first segment calls a preparation step, and it runs before the segment
                // is shown.
                owner.prepareFirstSegment();
                owner.showFirstSegment();
                break;
            case 1:
                owner.showSecondSegment();
                break;
            case 2:
                owner.showThirdSegment();
                break;
            case 3:
                owner.showFourthSegment();
                break;
            // An index outside 0 to 3 does nothing, and the tapped button is never used.
            default:
                break;
        }
    }
}
