/*
 * Static wrappers that pass each call straight to android.util.Log; the error overload without a
 * message logs String.valueOf(throwable) as the message.
 */
package com.yy.base.logger;

import android.util.Log;

/**
 * Writes the library's log lines to android.util.Log.
 */
public class MLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
