/*
 * Checks that the CMADS bridge preloads a rewarded ad and an interstitial, takes a shown ad out at
 * once and loads a new one in its place. Each test first waits in startWithAds until both ads are
 * present.
 */
package com.norvoza.debriyajustasi;

import static com.norvoza.debriyajustasi.Shell.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Consent, SDK start, preloaded rewarded and interstitial ads through CMADS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.JsLog.class)
public class AdsTest {
    private static MainActivity startWithAds() throws Exception {
        MainActivity a = start().get();
        // Both ads must be loaded before a test goes on. The Boolean cast fails loudly if
        // rewardedReady answers anything other than a Boolean.
        assertTrue(await(() -> (Boolean) call(a, "CMADS", "rewardedReady") && field(a, "adInt") != null));
        assertEquals(true, call(a, "CMADS", "ready"));
        return a;
    }

    @Test
    public void rewardedAdWatchedAnswersEarnedAndIsReplaced() throws Exception {
        MainActivity a = startWithAds();
        call(a, "CMADS", "showRewarded", "a-b c!");
        assertEquals(false, call(a, "CMADS", "rewardedReady"));
        call(a, "CMADS", "showRewarded", "x");   // none loaded while the first one plays
        // When no ad is loaded the show is answered at once, so lastJs already holds the callback
        // with status 0 and reason noad.
        assertEquals("window.__cmads&&window.__cmads(\"x\",0,\"noad\")", lastJs(a));
        assertTrue(await(() -> (Boolean) call(a, "CMADS", "rewardedReady")));
        // The earned answer for the first show reaches the page among the scripts logged earlier,
        // not as the last one. It carries status 1, and its id is "abc": the request id "a-b c!"
        // with "-", " " and "!" dropped.
        assertTrue(JsLog.scripts.contains("window.__cmads&&window.__cmads(\"abc\",1,null)"));
    }

    @Test
    public void interstitialShownIsReplacedByNewLoad() throws Exception {
        MainActivity a = startWithAds();
        Object first = field(a, "adInt");
        call(a, "CMADS", "showInterstitial");
        assertNull(field(a, "adInt"));
        assertTrue(await(() -> field(a, "adInt") != null));
        // The new interstitial is a fresh object, not the shown one put back.
        assertNotSame(first, field(a, "adInt"));
    }
}
