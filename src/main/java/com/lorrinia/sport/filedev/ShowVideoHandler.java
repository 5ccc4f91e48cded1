/*
 * Runs AppState's video-screen steps on the handler's thread, chosen by message what: opening the
 * stream, retrying, searching, loading state, sending or handling IOCtrl messages, and view
 * refreshes. Message 7 drives a bounded device search loop and 100 marks the device as
 * initialised.
 */
package com.lorrinia.sport.filedev;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

class ShowVideoHandler extends Handler{
    final AppState owner;
    ShowVideoHandler(AppState a){
        owner=a;
    }
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                owner.openVideoStream();
                break;
            case 1:
                owner.retryConnect();
                break;
            case 2:
                owner.startSearch();
                break;
            case 3:
                UNLog.debug_print(1,"SCShowVideoFragment","test position ............");
                owner.hideLoading();
                break;
            case 4:
                // Message 4 expects an IOCtrlMessage in obj and sends it through UNTool; message 5
                // expects an IOCtrlReturnMsg, so an obj of another type throws ClassCastException.
                UNTool.getInstance().sendIOCtrlMsg((IOCtrlMessage)msg.obj);
                break;
            case 5:
                owner.handleVideoMsg((IOCtrlReturnMsg)msg.obj);
                break;
            case 6:
                owner.showSearchTimeout();
                break;
            case 7:
                // A search is sent only while no device is connected. searchCount is not reset in
                // this handler, so after ten sends, the eleventh message 7 reaches count 11, posts
                // message 6 to uiHandler, which shows the search timeout, and sends no search.
                if(!owner.deviceConnected){
                    owner.searchCount++;
                    UNLog.debug_print(0,"SCShowVideoFragment","searchDevCount is ==" + owner.searchCount);
                    // give up after too many search attempts
                    if(owner.searchCount > 10){
                        owner.uiHandler.sendEmptyMessage(6);
                        return;
                    }
                    UNTool.getInstance().sendSearchDevice();
                }
                break;
            case 8:
                owner.showLoading();
                break;
            case 9:
                owner.onVideoReady();
                break;
            case 10:
                owner.onVideoStop();
                break;
            case 11:
                owner.onDeviceChanged();
                break;
            case 12:
                owner.refreshState();
                break;
            case 13:
                owner.updateControls();
                break;
            case 14:
                owner.updateView();
                break;
            case 100:
                // The flag is set before updateView so the refreshed view sees the device as
                // ready; SettingChildClickListener also checks it before opening settings.
                CCGlobal.isInitDevice = true;
                owner.updateView();
                break;
            case 840:
                UNLog.debug_print(3,"SCShowVideoFragment","lost video package");
                // lostPacket is static on AppState, so it is shared across instances; this handler
                // only sets it.
                AppState.lostPacket = true;
                break;
            default:
                break;
        }
    }
}
