/*
 * Application that Robolectric starts in place of a real app, doing the library's startup wiring
 * in onCreate: the fallback context, activity tracking, a way for ResourceUtils to reach the
 * current activity, and split-install hooks that only log.
 */
package com.yy.base.example;

import android.app.Application;
import android.content.Context;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.startup.ActivityStackManager;
import com.yy.base.utils.ResourceUtils;

/**
 * What an app does for the library when it starts.
 */
public class ExampleApp extends Application {

    private static final String TAG = "ExampleApp";

    @Override
    public void onCreate() {
        super.onCreate();
        RuntimeContext.sApplicationContext = this;
        ActivityStackManager.getInstance().init(this);
        // The lambda queries the stack on every call, so ResourceUtils gets whichever activity is
        // current at that moment.
        ResourceUtils.setActivityTask(() -> ActivityStackManager.getInstance().getCurrentActivity());
        // No split install exists here, so the hooks only log.
        ResourceUtils.setAAB(new ResourceUtils.IAAB() {
            @Override
            public void splitCompatInstallActivit(Context context) {
                MLog.debug(TAG, "splitCompatInstallActivit " + context);
            }

            @Override
            public void splitCompatInstall(Context context) {
                MLog.debug(TAG, "splitCompatInstall " + context);
            }
        });
    }
}
