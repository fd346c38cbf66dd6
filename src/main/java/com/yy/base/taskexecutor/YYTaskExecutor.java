package com.yy.base.taskexecutor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on a background thread and hands results back to the main thread.
 */
public class YYTaskExecutor {

    public static void execute(Runnable task) {
        new Thread(task, "YYTaskExecutor").start();
    }

    public static void postToMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
