/*
 * Exercises ActivityStackManager through activity lifecycles driven by Robolectric controllers,
 * wiping and re-initialising the singleton before each test. The tests check the order of tracked
 * activities and their removal on destroy and finish. They also check that the first
 * PartySdkActivity is recorded as main, that trimming stops at it, that foreground follows resume
 * and pause, and that calls from a background thread throw.
 */
package com.yy.base.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yy.hiyo.partysdk.PartySdkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    /**
     * A second activity class, so that findActivity and finishActivity(Class) have distinct types
     * to tell apart.
     */
    public static class OtherActivity extends Activity {
    }

    /**
     * Taken once per test instance; resetStack clears the fields of this same object instead of
     * replacing it.
     */
    private final ActivityStackManager mStack = ActivityStackManager.getInstance();

    /**
     * The singleton outlives each test's application, so every test starts it as a new process would.
     */
    public static void resetStack() throws Exception {
        ActivityStackManager stack = ActivityStackManager.getInstance();
        // Each instance field goes back to its zero value: a new ArrayList for List fields, false
        // for boolean, 0 for int, and null for anything else; static fields are skipped.
        for (Field field : ActivityStackManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(stack, type == List.class ? new ArrayList<>() : type == boolean.class ? false
                    : type == int.class ? (Object) 0 : null);
        }
        // Runs after the fields are cleared, so init starts from the empty state with the current
        // test's application.
        stack.init(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        resetStack();
    }

    private static Activity create(Class<? extends Activity> cls) {
        // Only onCreate runs, with no start or resume; the tests below show that this is enough
        // for the stack to track the activity.
        return Robolectric.buildActivity(cls).create().get();
    }

    @Test
    public void createdActivitiesAreKeptInOrderAndDestroyedOnesDropped() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<OtherActivity> second = Robolectric.buildActivity(OtherActivity.class).setup();

        // All three accessors return the most recently created activity.
        assertSame(second.get(), mStack.currentActivity());
        assertSame(second.get(), mStack.getTopActivity());
        assertEquals(OtherActivity.class.getName(), mStack.getTopActivityName());
        assertSame(first, mStack.findActivity(Activity.class));
        assertSame(second.get(), mStack.getCurrentActivity());

        // Destroying the top activity drops it, so the first one is on top again and no
        // OtherActivity can be found.
        second.pause().stop().destroy();
        assertSame(first, mStack.getTopActivity());
        assertNull(mStack.findActivity(OtherActivity.class));
    }

    @Test
    public void finishingRemovesFromTheStack() {
        Activity a = create(Activity.class);
        Activity b = create(OtherActivity.class);
        Activity c = create(OtherActivity.class);
        Activity d = create(Activity.class);

        // Stack a, b, c, d: finishing the current activity removes d,
        // finishActivity(OtherActivity.class) removes both b and c, and finishing a empties the
        // stack.
        mStack.finishCurrentActivity();
        assertTrue(d.isFinishing());
        assertSame(c, mStack.getTopActivity());

        mStack.finishActivity(OtherActivity.class);
        assertTrue(b.isFinishing() && c.isFinishing());
        assertSame(a, mStack.getTopActivity());

        mStack.finishActivity(a);
        assertTrue(a.isFinishing());
        assertNull(mStack.currentActivity());

        Activity e = create(Activity.class);
        Activity f = create(OtherActivity.class);
        mStack.appExit();
        assertTrue(e.isFinishing() && f.isFinishing());
        assertNull(mStack.getTopActivity());
    }

    @Test
    public void mainActivityIsRecordedOnce() {
        Activity main = create(PartySdkActivity.class);
        Activity other = create(OtherActivity.class);
        // A second PartySdkActivity does not replace the recorded main activity; checkMainExist is
        // true for it and false for a non-main activity.
        Activity secondMain = create(PartySdkActivity.class);

        assertSame(main, mStack.getMainActivity());
        assertSame(main, mStack.getFirstMainActivity());
        assertTrue(mStack.checkMainExist(secondMain));
        assertFalse(mStack.checkMainExist(other));
        assertSame(other, mStack.getTopActivity());
    }

    @Test
    public void recreatedMainActivityIsTracked() {
        ActivityController<PartySdkActivity> main = Robolectric.buildActivity(PartySdkActivity.class).setup();
        // recreate destroys the instance and builds a new one, which get() then returns; that new
        // instance must be both the main activity and on top.
        main.recreate();

        assertSame(main.get(), mStack.getMainActivity());
        assertSame(main.get(), mStack.getTopActivity());
    }

    @Test
    public void finishActivitysTopofMainLeavesTheMainActivityOnTop() {
        Activity lone = create(OtherActivity.class);
        // With no main activity on the stack, the trim finishes every activity.
        mStack.finishActivitysTopofMain();
        assertTrue(lone.isFinishing());
        assertNull(mStack.getTopActivity());

        Activity main = create(PartySdkActivity.class);
        Activity other = create(OtherActivity.class);
        Activity another = create(Activity.class);

        // Stack main, other, another: both activities above main are finished and main stays
        // unfinished.
        mStack.finishActivitysTopofMain();

        assertSame(main, mStack.getTopActivity());
        assertFalse(main.isFinishing());
        assertTrue(other.isFinishing() && another.isFinishing());
    }

    @Test
    public void foregroundWhileResumesOutnumberPauses() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup() resumes the activity and pause() pauses it, so resumes go from outnumbering
        // pauses to equalling them.
        assertTrue(mStack.isAppForeground());
        controller.pause();
        assertFalse(mStack.isAppForeground());
    }

    @Test
    public void publicCallsThrowOffTheMainThread() throws Exception {
        Throwable[] thrown = new Throwable[1];
        // The throwable is caught inside the thread and checked after join, because an exception
        // on another thread would not fail the test by itself.
        Thread thread = new Thread(() -> {
            try {
                mStack.getTopActivity();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        thread.join();
        assertTrue(thrown[0] instanceof UnsupportedOperationException);
    }
}
