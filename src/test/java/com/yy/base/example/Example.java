/*
 * Drives the library from start to finish under Robolectric, the way an app would, and prints each
 * result without asserting anything. ExampleApp wires the library up at start. The single test
 * then builds the main activity and a second activity, writes a BDA record, and reads a formatted
 * string, a colour and a drawable size. It then loads a drawable asynchronously and finally trims
 * the activity stack back to the main activity.
 */
package com.yy.base.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.yy.base.featurelog.BDA;
import com.yy.base.startup.ActivityStackManager;
import com.yy.base.utils.ResourceUtils;
import com.yy.hiyo.partysdk.PartySdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The app's part, run by Robolectric in the app's place. Its name is outside surefire's default includes,
 * so only -Dtest=Example runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class Example {

    @Test
    public void run() throws Exception {
        ActivityStackManager stack = ActivityStackManager.getInstance();
        // PartySdkActivity goes on the stack first, under the plain activity created next, so the
        // closing finishActivitysTopofMain has a main activity to leave on top.
        Robolectric.buildActivity(PartySdkActivity.class).setup();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();

        BDA.BDABuilder.instance().tag("Example").room("85030", "river").game("hotwar", "1.2.4")
                .scenes("joinRoom", "ok").scenesStatus(BDA.BDABuilder.ScenesStatus.sucess).build();
        // ShadowLog captures android.util.Log output, so the record written under the Example tag
        // can be read back; get(0) takes the first line under that tag.
        System.out.println("BDA line: " + ShadowLog.getLogsForTag("Example").get(0).msg);

        int fileSize = ResourceUtils.getIdentifier("fileSizeSuffix", "string", "android");
        System.out.println("string " + ResourceUtils.getName(fileSize) + " (id " + fileSize + ") with 5, MB: "
                + ResourceUtils.getString(fileSize, "5", "MB"));
        System.out.println("colour holo_blue_dark: #"
                + Integer.toHexString(ResourceUtils.getColor(android.R.color.holo_blue_dark)));
        System.out.println("drawable ic_delete size: "
                + Arrays.toString(ResourceUtils.getDrawableSize(android.R.drawable.ic_delete)));

        ImageView image = new ImageView(second);
        ResourceUtils.asynLoadDrawable(android.R.drawable.ic_delete, image);
        // Polls up to 500 times, 10 ms apart (about 5 s), running queued main-looper tasks each
        // time, and stops as soon as the image has a drawable.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("ImageView after asynLoadDrawable: " + image.getDrawable());

        System.out.println("top before finishActivitysTopofMain: " + stack.getTopActivityName());
        stack.finishActivitysTopofMain();
        System.out.println("top after finishActivitysTopofMain: " + stack.getTopActivityName());
    }
}
