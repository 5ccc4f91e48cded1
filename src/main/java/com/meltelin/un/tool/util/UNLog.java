/*
 * Sends one message to the Android log at a level picked by an int; String.valueOf makes a null
 * msg print as the text null rather than pass null to Log.
 */
package com.meltelin.un.tool.util;

import android.util.Log;

/**
 * Log output of the SDK and the app: level 0 debug, 1 info, 3 error, any other level debug.
 */
public class UNLog {

    public static void debug_print(int level, String tag, String msg) {
        switch (level) {
            case 1:
                Log.i(tag, String.valueOf(msg));
                break;
            case 3:
                Log.e(tag, String.valueOf(msg));
                break;
            default:
                Log.d(tag, String.valueOf(msg));
                break;
        }
    }
}
