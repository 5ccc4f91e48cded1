/*
 * Switches MainActivity's fragment to the position of whichever radio button the user checks.
 */
package com.lorrinia.sport.activity;

import android.widget.RadioGroup;

class MainRadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final MainActivity activity;

    MainRadioCheckedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The index is the checked button's position among the group's children, so the buttons
        // must be laid out in the same order as the fragment indices that showFragment expects.
        int index = group.indexOfChild(group.findViewById(checkedId));
        activity.showFragment(index);
    }
}
