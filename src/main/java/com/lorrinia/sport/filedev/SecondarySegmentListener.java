/*
 * Maps three segments of an SCSegmentButton to the matching display methods of a
 * SecondaryFragment.
 */
package com.lorrinia.sport.filedev;

import android.widget.Button;

import com.lorrinia.sport.widget.SCSegmentButton;

class    SecondarySegmentListener implements SCSegmentButton.SegmentSelectionListener {
    final  SecondaryFragment owner;

    SecondarySegmentListener( SecondaryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentSelected(int index, Button titleButton) {
        switch (index) {
            case 0:
                // The first segment is prepared before it is shown.
                owner.prepareFirstSegment();
                owner.showFirstSegment();
                break;
            case 1:
                owner.showSecondSegment();
                break;
            case 2:
                owner.showThirdSegment();
                break;

            // Index 3, and any other value, falls through to here and changes nothing.
            default:
                break;
        }
    }
}
