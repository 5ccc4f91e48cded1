/*
 * Runs SCInfoActivity's update and upload steps on the handler's looper, keyed by message code.
 * Codes 0–4 cover the check and download flow: 0 shows download progress using arg1 as a flag and
 * obj as text, 1 shows the latest version, 2 reports a failed check, 3 prompts a firmware upload,
 * and 4 installs the APK. Code 5 carries the device's upload response from SCInfoUNToolCallback,
 * and a zero response value sends code 6 back through the same handler to show success.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

import com.lorrinia.sport.R;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNLog;

class SCInfoHandler extends Handler {
    final SCInfoActivity activity;

    SCInfoHandler(SCInfoActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                activity.showDownloading(msg.arg1 == 1, (String)msg.obj);
                break;
            case 1:
                activity.showLatestVersion(msg.arg1 == 1);
                break;
            case 2:
                activity.dismissCheckingDialog();
                // Code 2 is sent by SCInfoUpdateCheckRunnable when the version request or its
                // handling throws.
                Toaster.show(activity, activity.getResources().getString(R.string.update_error_please_try_again), false);
                break;
            case 3:
                activity.dismissCheckingDialog();
                activity.showTipsToUploadFW();
                break;
            case 4:
                activity.dismissCheckingDialog();
                activity.installApk();
                break;
            case 5:
                UNLog.debug_print(0, "SCInfoActivity", "----------- UPLOAD END ---------");
                IOCtrlReturnMsg returnMsg = (IOCtrlReturnMsg)msg.obj;
                // The raw return data is parsed into a command response; value 0 means success,
                // and any other value dismisses the uploading dialog and shows an upload-failed
                // toast.
                UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(returnMsg.getData());
                if(resp.value == 0) {
                    // Success is not shown inline; it is queued as code 6 and shown on a later
                    // pass of the message loop.
                    activity.handler.sendEmptyMessage(6);
                } else {
                    activity.dismissUploadingDialog();
                    Toaster.show(activity, activity.getResources().getString(R.string.upload_fail), false);
                }
                break;
            case 6:
                activity.showUploadSuccess();
            default:
                break;
        }

    }
}
