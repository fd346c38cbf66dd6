package com.yy.hiyo.partysdk;

import android.app.Activity;

/**
 * The app's main activity, the class that ActivityStackManager looks for while
 * RuntimeContext.isHagoPartySdk().
 */
public class PartySdkActivity extends Activity {
}
