/*
 * Covers MainActivity's own behaviour outside the feature bridges. That means the start URL with
 * its anchor from ANDROID_ID, bridge registration and WebView settings, insets and refresh rate
 * through CMWIN, sharing through CMSHARE, back handling, and pause and resume. Several tests read
 * private fields such as idleHandler, idleKill and reImmersive to see what is posted on the
 * activity's handler. The back test plays the page's part by hand, passing "1" or "0" to the
 * callback of the last evaluated script.
 */
package com.norvoza.debriyajustasi;

import static com.norvoza.debriyajustasi.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowInsets;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Start, safe area and refresh rate, share, back button, lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.JsLog.class)
public class ShellTest {
    private static void androidId(String id) {
        // Must run before start, because the start URL is built from this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void startBootsTheGameWithAnchorAndSevenBridges() {
        // Only letters and digits are kept, so "ab-cd:12_34ef" becomes the anchor abcd1234ef.
        androidId("ab-cd:12_34ef");
        MainActivity a = start().get();
        assertEquals("file:///android_asset/index.html?yatay=1&anchor=abcd1234ef", web(a).getLastLoadedUrl());
        for (String b : BRIDGES) assertNotNull(b, web(a).getJavascriptInterface(b));
        assertTrue(webView(a).getSettings().getJavaScriptEnabled());
        assertTrue(webView(a).getSettings().getDomStorageEnabled());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void androidIdOfFewerThanEightLettersAndDigitsGivesNoAnchor() {
        // Seven letters and digits remain, fewer than eight, so the query carries yatay=1 only.
        androidId("ab-12-cd-3");
        assertEquals("file:///android_asset/index.html?yatay=1", web(start().get()).getLastLoadedUrl());
    }

    @Test
    public void focusMeasuresSafeAreaAndSetHzSetsRefreshRate() throws Exception {
        MainActivity a = start().get();
        setField(a, "winIns", "{}");
        a.onWindowFocusChanged(true);
        // After focus the page is told to resize through cmResize; await waits until that is the
        // last script.
        assertTrue(await(() -> "window.cmResize&&window.cmResize()".equals(lastJs(a))));
        // In this environment every side reads 0, and so does c.
        assertEquals("{\"t\":0,\"r\":0,\"b\":0,\"l\":0,\"c\":0}", call(a, "CMWIN", "insets"));
        call(a, "CMWIN", "setHz", 90f);
        assertEquals(90f, a.getWindow().getAttributes().preferredRefreshRate, 0f);
        // A negative rate sets the preferred refresh rate to 0.
        call(a, "CMWIN", "setHz", -1f);
        assertEquals(0f, a.getWindow().getAttributes().preferredRefreshRate, 0f);
    }

    @Test
    public void shareOpensChooserOnlyForOneTo1000Characters() {
        MainActivity a = start().get();
        call(a, "CMSHARE", "share", "");
        call(a, "CMSHARE", "share", "x".repeat(1001));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Both rejected texts started nothing, so the next started activity is the chooser for
        // this text.
        call(a, "CMSHARE", "share", "score 42");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("score 42", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backConsumedByPageDoesNothingElseSecondPressFinishes() {
        MainActivity a = start().get();
        // Back first asks the page through cmBack. The script gives 1 when the page handled the
        // press and 0 otherwise.
        a.onBackPressed();
        assertEquals("(window.cmBack && window.cmBack()) ? 1 : 0", lastJs(a));
        // With 1 the page consumed the press, so no toast is shown and the activity stays open.
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertNull(ShadowToast.getLatestToast());
        a.onBackPressed();
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        // The first unhandled press only shows a toast; the second one finishes the activity.
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertTrue(a.isFinishing());
    }

    @Test
    public void pauseSchedulesCloseResumeCancelsItAndBarsGoBackToImmersive() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        Handler h = (Handler) field(a, "idleHandler");
        Runnable kill = (Runnable) field(a, "idleKill");
        // Pausing pauses the WebView and posts idleKill on idleHandler, and resuming removes it
        // again.
        c.pause();
        assertTrue(web(a).wasOnPauseCalled());
        assertTrue(h.hasCallbacks(kill));
        c.resume();
        assertFalse(h.hasCallbacks(kill));
        assertTrue(web(a).wasOnResumeCalled());
        Runnable reImmersive = (Runnable) field(a, "reImmersive");
        // Insets with a visible status bar make the activity post reImmersive on the same handler.
        webView(a).dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.statusBars(), true).build());
        assertTrue(h.hasCallbacks(reImmersive));
    }
}
