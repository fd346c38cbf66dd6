package com.yy.base.env;

import android.content.Context;

import com.yy.base.BuildConfig;

/**
 * What the app tells the library about itself at start.
 */
public class RuntimeContext {

    /**
     * Set by the app when it starts; the fallback context of ResourceUtils.
     */
    public static Context sApplicationContext;

    /**
     * Debuggable builds check the BDA record before it is written.
     */
    public static boolean sIsDebuggable = BuildConfig.DEBUG;

    public static boolean isHagoPartySdk() {
        return BuildConfig.IS_PARTY_SDK;
    }

    /**
     * A gray build is the beta package.
     */
    public static boolean isInGray() {
        return BuildConfig.IS_BETA_PACKAGE;
    }
}
