/*
 * Confirm-button handler for the format-card dialog on the settings screen.
 */
package com.lorrinia.sport.activity;

import android.view.View;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.MediaUtils;

class FormatCardConfirmListener implements View.OnClickListener {

    final SCSettingActivity activity;

    FormatCardConfirmListener(SCSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.formatCardDialog.dismiss();
        // The success toast is shown before the format command is sent, so it appears whatever the
        // command's outcome.
        MediaUtils.showToast(activity, activity.getString(R.string.setting_format_card_success));
        activity.sendCmdFormatTFCard();
    }
}
