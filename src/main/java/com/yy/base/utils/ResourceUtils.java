/*
 * Looks up app resources through a three-step fallback that most getters share. First it tries the
 * resources of getContext(), which is the context stored by setContext() or else the application
 * context. On Resources.NotFoundException it tries a package context for the app's own package,
 * created once and cached. If that also fails, it uses an activity's resources after asking the
 * IAAB hook to install split code into that activity, and any exception from this last step
 * reaches the caller. setAAB() and setActivityTask() supply the hooks, and asynLoadDrawable()
 * loads a drawable on YYTaskExecutor and applies it on the main thread.
 */
package com.yy.base.utils;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.RequiresApi;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.startup.ActivityStackManager;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.lang.ref.WeakReference;

public class ResourceUtils {

    private final static String TAG = "ResourceUtils";

    /**
     * Held weakly so a stored context can be garbage collected; getContext() then falls back to
     * the application context.
     */
    private static WeakReference<Context> sContextWeakReference;
    /**
     * Either set explicitly by setNewContext() or created lazily by getNewResources(), and then
     * reused for every later lookup.
     */
    private static Context sNewContext;
    
    private static IAAB sAAB;
    private static IActivityTask sActivityTask;

    /**
     * Reads from getContext(), the first source in every fallback chain.
     */
    private static Resources getResources() {
        return getContext().getResources();
    }

    public static void setNewContext(Context newContext){
        sNewContext = newContext;
    }

    /**
     * createPackageContext throws NameNotFoundException when the package cannot be resolved. Every
     * caller catches that and moves on to getActivityResources().
     */
    private static Resources getNewResources() throws PackageManager.NameNotFoundException {
        if(sNewContext == null){
            sNewContext = RuntimeContext.sApplicationContext.createPackageContext(RuntimeContext.sApplicationContext.getPackageName(), 0);
        }
        MLog.debug(TAG,"getNewResources from createPackageContext");
        return sNewContext.getResources();
    }

    /**
     * Prefers the activity from IActivityTask, then the main activity tracked by
     * ActivityStackManager, and finally the default resources. setAAB must have been called
     * whenever an activity is found, because sAAB is used without a null check.
     */
    private static Resources getActivityResources(){
        if(sActivityTask!=null){
            Context activity = sActivityTask.getCurActivity();
            if(activity!=null){
                MLog.debug(TAG,"getActivityResources from currentActivity");
                sAAB.splitCompatInstallActivit(activity);
                sAAB.splitCompatInstall(activity);
                return activity.getResources();
            }
        }
        MLog.debug(TAG,"getActivityResources from mainActivity");
        if(ActivityStackManager.getInstance().getMainActivity()!=null){
            sAAB.splitCompatInstallActivit(ActivityStackManager.getInstance().getMainActivity());
            sAAB.splitCompatInstall(ActivityStackManager.getInstance().getMainActivity());
            return ActivityStackManager.getInstance().getMainActivity().getResources();
        }else {
            return getResources();
        }
    }

    public static void setContext(Context context) {

        // A null context is ignored, so the previously stored context stays in effect.
        if(context == null){
            return;
        }

        sContextWeakReference = new WeakReference<>(context);
    }

    public static Context getContext(){
        Context context = null;
        if (sContextWeakReference != null && sContextWeakReference.get() != null) {
            context = sContextWeakReference.get();
        }
        // An unset reference and a cleared one both lead to the application context.
        return context != null ? context : RuntimeContext.sApplicationContext;
    }
    
    public static int getColor(@ColorRes int resId) {
        try {
            // Only a missing resource starts the fallback; any other runtime exception from this
            // first lookup propagates unchanged.
            return getResources().getColor(resId);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getColor(resId);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getColor(resId);
            }
        }
    }

    public static ColorStateList getColorStateList(@ColorRes int resId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the theme of getContext() is passed so theme attributes inside the
                // color state list resolve. The same theme is used even when the resources come
                // from the package or activity context.
                return getResources().getColorStateList(resId, getContext().getTheme());
            } else {
                return getResources().getColorStateList(resId);
            }
        } catch (Resources.NotFoundException notFoundException) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return getNewResources().getColorStateList(resId, getContext().getTheme());
                } else {
                    return getNewResources().getColorStateList(resId);
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return getActivityResources().getColorStateList(resId, getContext().getTheme());
                } else {
                    return getActivityResources().getColorStateList(resId);
                }
            }
        }
    }

    public static int getDimen(int resId) {
        try {
            // getDimensionPixelSize converts the dimension to whole pixels, rounding, and returns
            // at least 1 pixel for a non-zero value.
            return getResources().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getDimensionPixelSize(resId);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getDimensionPixelSize(resId);
            }
        }
    }
    
    public static void setImageRes(int drawableRes, ImageView iv) {
        // A null view is skipped without error, and setBackground() below does the same.
        if (iv != null) {
            iv.setImageResource(drawableRes);
        }
    }
    
    public static void setBackground(int drawableRes, View v) {
        if (v != null) {
            v.setBackgroundResource(drawableRes);
        }
    }
    
    public static String getString(int resId) {
        try {
            return getResources().getString(resId);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getString(resId);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getString(resId);
            }
        }
    }

    /**
     * Standard style used by java.util.Formatter, 和 system.out.format() 一样。
     */
    public static String getString(int resId, Object... args) {
        try {
            return getResources().getString(resId, args);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getString(resId, args);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getString(resId, args);
            }
        } catch (Throwable throwable) {
            // Only this overload also catches other Throwables, such as a format error from
            // mismatched args. It catches only those raised by the first lookup, because a sibling
            // catch clause does not cover exceptions thrown inside the fallback block above. In
            // gray builds the error is rethrown wrapped; otherwise it is logged and an empty
            // string is returned.
            if (RuntimeContext.isInGray()) {
                throw new RuntimeException(throwable);
            }

            MLog.error(TAG, throwable);
            return "";
        }
    }

    public static String getQuantityString(int resId, int quantity) {
        try {
            return getResources().getQuantityString(resId, quantity);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getQuantityString(resId, quantity);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getQuantityString(resId, quantity);
            }
        }
    }
    
    public static int[] getIntArray(int resId) {
        try {
            return getResources().getIntArray(resId);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getIntArray(resId);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getIntArray(resId);
            }
        }
    }
    
    public static String[] getStringArray(int resId) {
        try {
            return getResources().getStringArray(resId);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getStringArray(resId);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getStringArray(resId);
            }
        }
    }

    public static Drawable getDrawable(int resId) {
        try {
            return getResources().getDrawable(resId);
        } catch (Resources.NotFoundException notFoundException) {
            try {
                return getNewResources().getDrawable(resId);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getDrawable(resId);
            }
        }
    }

    /**
     * 获取某个图片的尺寸长度
     * @param aResID  图片资源id
     * @return        图片尺寸
     */
    public static int[] getDrawableSize(int aResID) {
        int[] ret;
        Drawable d = getDrawable(aResID);
        // A null drawable gives {0, 0}. Otherwise the intrinsic sizes are returned, which Android
        // reports as -1 for a drawable with no intrinsic size.
        if (null == d) {
            ret = new int[]{0, 0};
        }
        else {
            ret = new int[]{d.getIntrinsicWidth(), d.getIntrinsicHeight()};
        }

        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static StateListAnimator getStateListAnimator(int resId) {
        // Uses getContext() directly, so this lookup has no fallback to the package or activity
        // resources.
        return AnimatorInflater.loadStateListAnimator(ResourceUtils.getContext(), resId);
    }

    /**
     * 强转view是ImageView才调用setImageDrawable,否则setBackgroundDrawable
     * @param resId
     * @param view
     */
    public static void asynLoadDrawable(int resId, final View view) {
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The drawable is loaded on a YYTaskExecutor thread, and only the view update
                // below is posted to the main thread.
                final Drawable drawable = ResourceUtils.getDrawable(resId);
                final WeakReference<View> weakReference = new WeakReference<>(view);
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is read back through the weak reference on the main thread and
                        // skipped if the reference has been cleared.
                        View v = weakReference.get();
                        if (v != null) {
                            // An ImageView gets the drawable as its content and any other view
                            // gets it as its background; a null drawable clears either one.
                            if (v instanceof ImageView) {
                                ((ImageView) v).setImageDrawable(drawable);
                            } else {
                                v.setBackgroundDrawable(drawable);
                            }
                        }

                    }
                });
            }
        });
    }

    public static int getIdentifier(String name,String defType,String defPackage){
        try {
            // getIdentifier returns 0 when no such resource exists rather than throwing, so
            // callers should read 0 as not found.
            return getResources().getIdentifier(name, defType, defPackage);
        }catch (Resources.NotFoundException e){
            try {
                return getNewResources().getIdentifier(name, defType, defPackage);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getIdentifier(name, defType, defPackage);
            }
        }
    }

    public static String getName(int id){
        try {
            // getResourceName throws NotFoundException for an unknown id, which sends the lookup
            // down the fallback chain.
            return getResources().getResourceName(id);
        }catch (Resources.NotFoundException e){
            try {
                return getNewResources().getResourceName(id);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getResourceName(id);
            }
        }
    }

    /**
     * 使用 tClass 所在的包名查找资源 id
     * @param resName
     * @param resType
     * @param tClass
     * @param <T>
     * @return
     */
    public static <T> int getIdentifier(String resName, String resType, Class<T> tClass){
        try {
            // The package of tClass is passed as the default package, which Android applies only
            // when resName has no package prefix of its own.
            return getResources().getIdentifier(resName, resType, tClass.getPackage().getName());
        }catch (Resources.NotFoundException e){
            try {
                return getNewResources().getIdentifier(resName, resType, tClass.getPackage().getName());
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
                return getActivityResources().getIdentifier(resName, resType, tClass.getPackage().getName());
            }
        }
    }

    public static void setAAB(IAAB pAAB){
        // Supplies the hooks that getActivityResources() runs on an activity before reading its
        // resources.
        sAAB = pAAB;
    }

    public static void setActivityTask(IActivityTask activityTask){
        // When set, its current activity is preferred over the main activity tracked by
        // ActivityStackManager, and a null result falls through to that main activity.
        sActivityTask = activityTask;
    }

    /**
     * Both methods receive the same activity context, splitCompatInstallActivit first, before that
     * activity's resources are read.
     */
    public interface IAAB{
        void splitCompatInstallActivit(Context context);
        void splitCompatInstall(Context context);
    }

    public interface IActivityTask{
        /**
         * May return null, in which case getActivityResources() uses the main activity or, failing
         * that, the default resources.
         */
        Context getCurActivity();
    }

}
