/*
 * Dispatches SCWiFiSelectActivity messages: 0 scans, 1 checks the connect result, 2 sets the
 * waiting-dialog text from obj, and 3 finishes connecting; other codes are ignored.
 */
package com.lorrinia.sport.activity;

import android.os.Handler;
import android.os.Message;

class WifiSelectHandler extends Handler
{
  final SCWiFiSelectActivity activity;

  WifiSelectHandler(SCWiFiSelectActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    default: 
      return;
    case 0: 
      activity.scanWifiOption();
      return;
    case 1: 
      activity.checkConnectResult();
      return;
    case 2: 
      // Code 2 requires obj to be a String, or the cast throws.
      activity.setWaitingDialogContent((String)message.obj);
      return;
    case 3: 
      activity.finishConnectAndEnter();
      return;
    }
  }
}
