package com.norvoza.debriyajustasi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity in its host, Robolectric, and prints what the shell did.
 * Left out of the plain test run; run it with {@code mvn test -Dtest=Launch} (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shell.await(() -> !Shell.call(a, "CMUPD", "state").toString().contains("check"));
        System.out.println("loaded: " + Shell.web(a).getLastLoadedUrl());
        StringBuilder b = new StringBuilder();
        for (String name : Shell.BRIDGES) if (Shell.web(a).getJavascriptInterface(name) != null) b.append(' ').append(name);
        System.out.println("bridges:" + b);
        System.out.println("CMUPD.state(): " + Shell.call(a, "CMUPD", "state"));
    }
}
