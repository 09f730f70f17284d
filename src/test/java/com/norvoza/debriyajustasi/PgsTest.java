/*
 * Checks that CMPGS sign-in is offered when the package manager names the Play Store as installer,
 * and is off otherwise. Answers arrive as window.__cmpgs(code, error).
 */
package com.norvoza.debriyajustasi;

import static com.norvoza.debriyajustasi.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Play Games sign-in through CMPGS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.JsLog.class)
public class PgsTest {
    @Test
    public void installedFromPlaySignsInAndAnswersServerCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets both the installing and initiating package to the Play Store before start, so ready
        // is true from the first call.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        MainActivity a = start().get();
        assertEquals(true, call(a, "CMPGS", "ready"));
        call(a, "CMPGS", "signIn");
        assertTrue(await(() -> lastJs(a).startsWith("window.__cmpgs&&")));
        // Success gives a non-empty quoted code with null as the error.
        assertTrue(lastJs(a), lastJs(a).matches("window\\.__cmpgs&&window\\.__cmpgs\\(\"[^\"]+\",null\\)"));
    }

    @Test
    public void installedElsewhereIsOff() throws Exception {
        // With no install source set, ready is false and signIn answers at once with a null code
        // and "off".
        MainActivity a = start().get();
        assertEquals(false, call(a, "CMPGS", "ready"));
        call(a, "CMPGS", "signIn");
        assertEquals("window.__cmpgs&&window.__cmpgs(null,\"off\")", lastJs(a));
    }
}
