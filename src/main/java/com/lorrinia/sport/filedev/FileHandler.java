/*
 * Dispatches messages by their what code to the fragment's actions, so code elsewhere can reach
 * the fragment by posting codes 0 to 11. Refreshes, device commands, deletions, toasts and list
 * redraws all pass through here, and any other code is ignored.
 */
package com.lorrinia.sport.filedev;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorrinia.sport.R;
import com.lorrinia.sport.model2.MediaFile;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNTool;

class FileHandler extends Handler {
    final FileDevFragment fragment;

    FileHandler(FileDevFragment filedevfragment) {
        // super() binds the handler to the constructing thread's looper, so it must be created on
        // a thread that has one, and messages run there.
        super();
        fragment = filedevfragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                fragment.refreshFileList();
                break;

            case 1:
                // Code 1 expects an IOCtrlMessage in obj; any other type fails the cast.
                UNTool.getInstance().sendIOCtrlMsg((IOCtrlMessage) message.obj);
                break;

            case 2:
                fragment.handleRefreshMsgCallBack((IOCtrlReturnMsg) message.obj);
                break;

            case 3:
                fragment.sendCmdGetDlUrl((MediaFile) message.obj);
                break;

            case 4:
                fragment.handleDeleteFiles();
                break;

            case 5:
                fragment.onDeleteFinished();
                break;

            case 6:
                fragment.requestBaseUrl();
                break;

            case 7:
                // Code 7 expects a String in obj. With the custom toaster, arg1 equal to 1 is
                // passed as true and any other value as false; the platform toast ignores arg1.
                if (AppState.useCustomToast)
                    Toaster.show(fragment.getActivity(), (String) message.obj, message.arg1 == 1);
                else
                    Toast.makeText(fragment.getActivity(), (String) message.obj, Toast.LENGTH_LONG).show();
                break;

            case 8:
                fragment.adapter.notifyDataSetChanged();
                break;

            case 9:
                fragment.downloadSosFile();
                break;

            case 10:
                fragment.handleLatestFile();
                break;

            case 11:
                // Code 11 takes no payload and shows a fixed success string.
                Toaster.show(fragment.getActivity(), fragment.getResources().getString(R.string.file_down_all_success), true);
                break;

            default:
                break;
        }
    }
}
