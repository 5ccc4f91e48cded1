/*
 * Forwards download logging to UNLog.debug_print unchanged, so level, tag and message keep their
 * meaning.
 */
package com.meltelin.un.tool.download;

import com.meltelin.un.tool.util.UNLog;

/**
 * Log output of the download package; the same levels as UNLog.
 */
public class UNDLLog {

    public static void debug_print(int level, String tag, String msg) {
        UNLog.debug_print(level, tag, msg);
    }
}
