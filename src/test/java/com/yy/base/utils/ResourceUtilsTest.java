/*
 * Checks ResourceUtils lookups against framework resources under Robolectric, including what
 * happens when a context cannot resolve an id. Each test starts from a wiped activity stack, with
 * the test application as both RuntimeContext's context and the ResourceUtils context. No second
 * context and no activity task are set, and the split-install hooks only record the contexts they
 * receive. The tests cover plain lookups, the fallback path through the second context and an
 * activity, failure when nothing resolves, bad format arguments, and the view helpers.
 */
package com.yy.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.yy.base.env.RuntimeContext;
import com.yy.base.startup.ActivityStackManagerTest;
import com.yy.hiyo.partysdk.PartySdkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    private Application mApp;
    /**
     * Every context passed to either split-install hook, in call order; tests compare it to see
     * which activity was hooked and how many times.
     */
    private final List<Context> mHooked = new ArrayList<>();

    /**
     * A context that can resolve nothing.
     */
    private Context unresolving() {
        // getResources always throws NotFoundException, so any lookup through this context fails
        // and can only succeed from another source.
        return new ContextWrapper(mApp) {
            @Override
            public Resources getResources() {
                throw new Resources.NotFoundException();
            }
        };
    }

    private int android(String name, String type) {
        // Resolves framework resources by name, for the names used here that have no android.R
        // constant.
        return ResourceUtils.getIdentifier(name, type, "android");
    }

    @Before
    public void setUp() throws Exception {
        // ActivityStackManager and ResourceUtils keep static state across tests, so it is all
        // reset before each one.
        ActivityStackManagerTest.resetStack();
        mApp = RuntimeEnvironment.getApplication();
        RuntimeContext.sApplicationContext = mApp;
        ResourceUtils.setContext(mApp);
        // Cleared so that each test sets only the fallbacks it needs.
        ResourceUtils.setNewContext(null);
        ResourceUtils.setActivityTask(null);
        ResourceUtils.setAAB(new ResourceUtils.IAAB() {
            @Override
            public void splitCompatInstallActivit(Context context) {
                mHooked.add(context);
            }

            @Override
            public void splitCompatInstall(Context context) {
                mHooked.add(context);
            }
        });
    }

    @Test
    public void lookupsReadTheGivenContext() {
        // Expected values come from Robolectric's framework resources; app_icon_size is 48 pixels
        // at the default density.
        assertEquals(0xff000000, ResourceUtils.getColor(android.R.color.black));
        assertEquals(0xffffffff, ResourceUtils.getColorStateList(android.R.color.white).getDefaultColor());
        assertEquals(48, ResourceUtils.getDimen(android.R.dimen.app_icon_size));
        assertEquals("OK", ResourceUtils.getString(android.R.string.ok));
        // fileSizeSuffix takes two format arguments; with "5" and "MB" it gives "5 MB".
        assertEquals("5 MB", ResourceUtils.getString(android("fileSizeSuffix", "string"), "5", "MB"));
        assertEquals("You have %d remaining attempts before SIM is locked.",
                ResourceUtils.getQuantityString(android("pinpuk_attempts", "plurals"), 2));
        assertArrayEquals(new int[]{0, 350, 250, 350},
                ResourceUtils.getIntArray(android("config_defaultNotificationVibePattern", "array")));
        assertEquals("Home", ResourceUtils.getStringArray(android.R.array.phoneTypes)[0]);
        assertNotNull(ResourceUtils.getDrawable(android.R.drawable.ic_delete));
        assertArrayEquals(new int[]{32, 32}, ResourceUtils.getDrawableSize(android.R.drawable.ic_delete));
        assertEquals(android.R.string.ok, ResourceUtils.getIdentifier("ok", "string", "android"));
        assertEquals(android.R.string.ok, ResourceUtils.getIdentifier("ok", "string", android.R.class));
        assertEquals("android:string/ok", ResourceUtils.getName(android.R.string.ok));
        assertNotNull(ResourceUtils.getStateListAnimator(android("button_state_list_anim_material", "anim")));
    }

    @Test
    public void unresolvedLookupGoesOnToThePackageContext() {
        ResourceUtils.setContext(unresolving());

        // The set context fails and the second context is null, yet the string still resolves and
        // no hook runs.
        assertEquals("OK", ResourceUtils.getString(android.R.string.ok));
        assertTrue(mHooked.isEmpty());
    }

    @Test
    public void thenToAnActivityAfterBothHooks() {
        ResourceUtils.setContext(unresolving());
        ResourceUtils.setNewContext(unresolving());
        Activity main = Robolectric.buildActivity(PartySdkActivity.class).create().get();
        Activity current = Robolectric.buildActivity(Activity.class).create().get();

        // Both contexts fail, so the activity returned by the task is used; the expected list
        // shows two hook calls on it before the lookup.
        ResourceUtils.setActivityTask(() -> current);
        assertEquals("OK", ResourceUtils.getString(android.R.string.ok));
        assertEquals(List.of(current, current), mHooked);

        mHooked.clear();
        // When the task returns no activity, the PartySdkActivity created above is hooked and used
        // in its place.
        ResourceUtils.setActivityTask(() -> null);
        assertEquals(48, ResourceUtils.getDimen(android.R.dimen.app_icon_size));
        assertEquals(List.of(main, main), mHooked);
    }

    @Test
    public void foundNowhereThrowsNotFound() {
        // An id that no source resolves ends in NotFoundException once every fallback has failed.
        assertThrows(Resources.NotFoundException.class, () -> ResourceUtils.getString(0x7f7f0001));
    }

    @Test
    public void badFormatArgumentsAnswerEmptyOutsideGray() {
        // fileSizeSuffix needs two arguments and gets one, so formatting fails; outside a gray
        // build the result is an empty string instead of an exception.
        assertEquals("", ResourceUtils.getString(android("fileSizeSuffix", "string"), "5"));
    }

    @Test
    public void viewHelpersSetImagesAndBackgrounds() throws Exception {
        ImageView image = new ImageView(mApp);
        View plain = new View(mApp);
        ResourceUtils.setImageRes(android.R.drawable.ic_delete, image);
        ResourceUtils.setBackground(android.R.drawable.ic_delete, plain);
        // A null view is ignored without throwing.
        ResourceUtils.setImageRes(android.R.drawable.ic_delete, null);
        ResourceUtils.setBackground(android.R.drawable.ic_delete, null);
        assertNotNull(image.getDrawable());
        assertNotNull(plain.getBackground());

        ImageView asyncImage = new ImageView(mApp);
        View asyncPlain = new View(mApp);
        ResourceUtils.asynLoadDrawable(android.R.drawable.ic_input_add, asyncImage);
        ResourceUtils.asynLoadDrawable(android.R.drawable.ic_input_add, asyncPlain);
        // After 100 ms the image is still empty, because the result waits on the main looper and
        // Robolectric runs it only when idled.
        Thread.sleep(100);
        assertNull(asyncImage.getDrawable());
        // Polls up to 500 times, 10 ms apart, idling the main looper each time, until both the
        // image and the plain view have their drawable.
        for (int i = 0; i < 500 && (asyncImage.getDrawable() == null || asyncPlain.getBackground() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(asyncImage.getDrawable());
        assertNotNull(asyncPlain.getBackground());
    }
}
