/*
 * Checks the one-line JSON record that BDA.BDABuilder writes to the log under its tag, reading it
 * back through Robolectric's ShadowLog. The tests cover a fully filled record, sections dropped
 * when only half set, the default scenes status, and the checks that only debuggable builds make.
 */
package com.yy.base.featurelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.yy.base.BuildConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDATest {

    @After
    public void tearDown() {
        // sIsDebuggable is static and one test changes it, so it is restored to the build's value
        // to keep it from leaking into later tests.
        RuntimeContext.sIsDebuggable = BuildConfig.DEBUG;
    }

    private static String lastLine(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the newest line under the tag; if nothing was logged under it, get throws
        // IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void buildWritesEverySectionUnderTheTag() {
        BDA.BDABuilder.instance().tag("Agame").room("85030", "river").game("hotwar", "1.2.4")
                .scenes("joinRoom", "initFailed").scenesStatus(BDA.BDABuilder.ScenesStatus.fail).build();

        // The expected line fixes the key order tag, ctx-app, ctx-room, ctx-game, ctx-scenes, and
        // shows ScenesStatus.fail written as status "0".
        assertEquals("{\"tag\":\"Agame\","
                + "\"ctx-app\":{\"ver\":\"" + BuildConfig.VERSION_NAME + "\",\"os\":\"" + Build.VERSION.RELEASE
                + "\",\"lang\":\"" + SystemUtils.getLangAndCountry() + "\",\"phoneType\":\"" + Build.MODEL + "\"},"
                + "\"ctx-room\":{\"id\":\"85030\",\"name\":\"river\"},"
                + "\"ctx-game\":{\"id\":\"hotwar\",\"ver\":\"1.2.4\"},"
                + "\"ctx-scenes\":{\"name\":\"joinRoom\",\"result\":\"initFailed\",\"status\":\"0\"}}", lastLine("Agame"));
    }

    @Test
    public void halfSetSectionsAreDroppedAndStatusDefaultsToMinusOne() {
        // The room has a null name and the game an empty id, so both sections must be absent; with
        // no scenesStatus call, status comes out as -1.
        BDA.BDABuilder.instance().tag("half").room("85030", null).game("", "1.2.4").scenes("s", "r").build();

        String line = lastLine("half");
        assertTrue(line.contains("\"ctx-app\":{"));
        assertFalse(line.contains("ctx-room"));
        assertFalse(line.contains("ctx-game"));
        assertTrue(line.endsWith("\"ctx-scenes\":{\"name\":\"s\",\"result\":\"r\",\"status\":\"-1\"}}"));
    }

    @Test
    public void debuggableBuildsRequireTagAndScenes() {
        RuntimeContext.sIsDebuggable = true;
        // With sIsDebuggable true, a missing tag or a null scenes result throws; with it false, a
        // record with only a tag is still written, without ctx-scenes.
        assertThrows(RuntimeException.class, () -> BDA.BDABuilder.instance().scenes("s", "r").build());
        assertThrows(RuntimeException.class, () -> BDA.BDABuilder.instance().tag("t").scenes("s", null).build());

        RuntimeContext.sIsDebuggable = false;
        BDA.BDABuilder.instance().tag("release").build();
        String line = lastLine("release");
        assertTrue(line.startsWith("{\"tag\":\"release\",\"ctx-app\":{"));
        assertFalse(line.contains("ctx-scenes"));
    }
}
