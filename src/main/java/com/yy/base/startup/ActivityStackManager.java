/*
 * Tracks the app's live activities through Application lifecycle callbacks once init() has
 * registered the singleton. Each created activity is appended to mActivitys and removed when it is
 * destroyed, so the last entry is the most recently created activity still alive. The main
 * activity, recognised by class name, is also recorded separately, with flags that
 * finishActivitysTopofMain() uses to unwind the stack down to it. Resume and pause counts give a
 * foreground check, and a weak reference keeps the last resumed activity. The query and finish
 * methods that call checkMainThread() throw unless they run on the main looper's thread.
 */
package com.yy.base.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @see Activity 堆栈
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {


    private final static String TAG = "ActivityStackManager";

    /**
     * The holder class creates the instance on the first getInstance() call, and Java class
     * initialisation guarantees it is created only once, even across threads.
     */
    private static class ActivityStackHolder {
        private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return ActivityStackHolder.INSTANCE;
    }

    private ActivityStackManager() {
    }

    /**
     * Activities created before this call never enter the list, because only callbacks that arrive
     * after registration add entries.
     */
    public void init (Application application){
        application.registerActivityLifecycleCallbacks(this);
    }

    private Activity mainActivity;
    private boolean mainIsExist;
    /**
     * Updated on each tracked create and cleared when the recorded main activity is destroyed;
     * finishActivitysTopofMain() uses it as its stop condition.
     */
    private boolean currentActivityIsMain;
    private List<Activity> mActivitys = new ArrayList<>();

    public Activity currentActivity(){
        checkMainThread();
        if (mActivitys.isEmpty()) {
            return null;
        }
        // Top means the most recently created activity, which is not always the one resumed last;
        // getCurrentActivity() gives the last resumed one.
        return mActivitys.get(mActivitys.size() - 1);
    }

    public void finishCurrentActivity(){
        checkMainThread();
        if (mActivitys == null || mActivitys.isEmpty()) {
            return;
        }
        Activity activity = mActivitys.get(mActivitys.size() - 1);
        finishActivity(activity);
    }

    public void finishActivity(Activity activity){
        checkMainThread();
        if (mActivitys == null || mActivitys.isEmpty()) {
            return;
        }
        if(activity!=null){
            // Removed from the list before finish(), so the later remove in onActivityDestroyed
            // finds nothing and has no effect.
            mActivitys.remove(activity);
            activity.finish();
        }
    }


    public void finishActivity(Class<?> cls) {
        checkMainThread();
        if (mActivitys.isEmpty()) {
            return;
        }
        // The iterator lets entries be removed during the scan without a
        // ConcurrentModificationException. Only exact class matches are finished, not subclasses.
        Iterator<Activity> iterator = mActivitys.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public Activity findActivity(Class<?> cls) {
        checkMainThread();
        Activity targetActivity = null;
        // Returns the oldest matching instance, the one closest to the bottom of the list.
        for (Activity activity : mActivitys) {
            if (activity.getClass().equals(cls)) {
                targetActivity = activity;
                break;
            }
        }
        return targetActivity;
    }

    public Activity getTopActivity(){
        checkMainThread();
        int lastIndex = mActivitys.size() - 1;
        if(lastIndex < 0) {
            return null;
        }
        return mActivitys.get(lastIndex);
    }

    public String getTopActivityName(){
        checkMainThread();
        int lastIndex = mActivitys.size() - 1;
        if(lastIndex < 0) {
            return null;
        }
        return mActivitys.get(lastIndex).getClass().getName();
    }

    public void finishAllActivity() {
        checkMainThread();
        for (Activity activity : mActivitys) {
            activity.finish();
        }
        // The list is cleared at once, but mainActivity and its flags stay set until
        // onActivityDestroyed runs for that activity.
        mActivitys.clear();
    }

    public void appExit() {
        checkMainThread();
        try {
            MLog.debug(TAG, "app exit");
            finishAllActivity();
        } catch (Exception e) {
            MLog.error(TAG, "app exit error", e);
        }
    }

    private WeakReference<Activity> mCurrentActivityWeakRef;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // While the recorded main activity lives, later instances of it are never added to the
        // list and do not change the flags.
        if(!checkMainExist(activity)) {//在任务依存下，在onCreate方法中finish() mainActivity时会出现
            mActivitys.add(activity);
            if (isMainActivity(activity)) {
                mainActivity = activity;
                currentActivityIsMain = true;
                mainIsExist = true;
            } else {
                currentActivityIsMain = false;
            }
        }
        MLog.debug(TAG,"activityList:size:"+mActivitys.size());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Both counters only ever increase, and foreground means more resumes than pauses. Example: A
     * resumes (1/0, foreground), A pauses (1/1), B resumes (2/1, foreground), B pauses with
     * nothing resumed after it (2/2, background).
     */
    private int resumed;
    private int paused;

    public boolean isAppForeground() {
        return resumed > paused;
    }
    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        // The weak reference is set on resume, not on create, so getCurrentActivity() can differ
        // from the top of the list.
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivitys.remove(activity);
        // Compared by identity, so only the recorded instance resets the main-activity state.
        if (activity == mainActivity) {
            mainActivity = null;
            mainIsExist = false;
            currentActivityIsMain = false;
        }
        MLog.debug(TAG,"activityList:size:"+mActivitys.size());
    }

    public boolean checkMainExist(Activity activity){
        // True only while a main activity is recorded and the given activity has the main class
        // name.
        return mainIsExist && isMainActivity(activity);
    }

    public Activity getMainActivity(){
        return mainActivity;
    }

    @Nullable
    public Activity getFirstMainActivity(){
        // Scans from the oldest entry and returns the first activity whose class name matches the
        // main one.
        for (Activity activity : mActivitys) {
            if(isMainActivity(activity)){
                return activity;
            }
        }
        return null;
    }

    private boolean isMainActivity(Activity activity){
        // The main class name depends on whether the runtime is the party SDK build. The
        // comparison uses the fully qualified name, so subclasses do not match.
        if (RuntimeContext.isHagoPartySdk()) {
            return TextUtils.equals(activity.getClass().getName(), "com.yy.hiyo.partysdk.PartySdkActivity");
        } else {
            return TextUtils.equals(activity.getClass().getName(), "com.yy.hiyo.MainActivity");
        }
    }

    /**
     * Does nothing when currentActivityIsMain is already true at entry.
     */
    public void finishActivitysTopofMain() {
        checkMainThread();
        if (mActivitys == null || mActivitys.isEmpty()) {
            return;
        }
        // Each pass looks at the current top. finishActivity() removes that activity, so the next
        // pass sees the one below it. The loop ends once the main activity is on top, and the flag
        // then stays true, or once the list is empty.
        while (!currentActivityIsMain && !mActivitys.isEmpty()) {
            Activity activity = mActivitys.get(mActivitys.size() - 1);
            if (!isMainActivity(activity)) {
                finishActivity(activity);
            }else {
                currentActivityIsMain = true;
            }
        }
    }

    private void checkMainThread() {
        // Throws on any thread other than the main looper's, including a thread with no looper,
        // for which myLooper() returns null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new UnsupportedOperationException("only support main thread!");
        }
    }

    /**
     * Returns null if no activity has been resumed yet or the last resumed one has been garbage
     * collected.
     */
    public Activity getCurrentActivity(){
        Activity activity = null;
        if (mCurrentActivityWeakRef != null) {
            activity = mCurrentActivityWeakRef.get();
        }

        return activity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivityWeakRef = new WeakReference<Activity>(activity);
    }

}
