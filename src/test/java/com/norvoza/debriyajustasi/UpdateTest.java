/*
 * Tests the CMUPD over-the-air update against a local HttpServer that serves version.json and
 * game.html from the files map and counts requests for game.html. serve writes a manifest from a
 * version code, a SHA-256 hex digest and GAME's length, starts the server on a free port and
 * returns its base URL for start. finalState waits until state leaves check and down, then returns
 * it. The tests then look at upd_game.html and upd_vc.txt in the app's files dir. They imply an
 * installed version code of 10: a version of 11 is used, one of 10 is not.
 */
package com.norvoza.debriyajustasi;

import static com.norvoza.debriyajustasi.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Over-the-air update through CMUPD, from an update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.JsLog.class)
public class UpdateTest {
    private static final String GAME = "<html>new game</html>";
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicInteger gameRequests = new AtomicInteger();
    private HttpServer server;

    private String serve(int vc, String sha) throws Exception {
        // size is GAME.length(), which equals the byte count only because GAME is ASCII.
        files.put("/version.json", ("{\"vc\":" + vc + ",\"url\":\"game.html\",\"sha256\":\"" + sha + "\",\"size\":"
            + GAME.length() + ",\"minvc\":1}").getBytes(StandardCharsets.UTF_8));
        files.put("/game.html", GAME.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, which getAddress reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            if (ex.getRequestURI().getPath().equals("/game.html")) gameRequests.incrementAndGet();
            // Unknown paths get 404, with -1 meaning no body. Known paths send their exact byte
            // length.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() { if (server != null) server.stop(0); }

    private static String sha256(String s) throws Exception {
        StringBuilder hx = new StringBuilder();
        // Lower-case hex, two digits per byte, 64 characters for SHA-256.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hx.append(String.format("%02x", b));
        return hx.toString();
    }

    private static File saved(String name) { return new File(RuntimeEnvironment.getApplication().getFilesDir(), name); }

    private static String finalState(MainActivity a) throws Exception {
        // check and down are the in-progress phases; any other p is final.
        assertTrue(await(() -> !((String) call(a, "CMUPD", "state")).matches(".*\"(check|down)\".*")));
        return (String) call(a, "CMUPD", "state");
    }

    @Test
    public void newerVerifiedUpdateIsSavedAndApplied() throws Exception {
        // Version 11 with the right digest is downloaded, saved and reported as ready with nv 11.
        MainActivity a = start(serve(11, sha256(GAME))).get();
        assertEquals("{\"p\":\"ready\",\"nv\":11}", finalState(a));
        assertEquals(GAME, Files.readString(saved("upd_game.html").toPath()));
        assertEquals("11", Files.readString(saved("upd_vc.txt").toPath()));
        call(a, "CMUPD", "apply");
        ShadowWebView.LoadDataWithBaseURL d = web(a).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/index.html?yatay=1", d.baseUrl);
        // apply loads the saved page with the asset index as base URL. It puts a script in front
        // that sets window.__CMQ to the launch query, ?yatay=1.
        assertEquals("<script>window.__CMQ=\"?yatay=1\";</script>" + GAME, d.data);
    }

    @Test
    public void mismatchedShaIsErrorAndNothingSaved() throws Exception {
        // A digest of other content fails the check: state err and neither file written.
        MainActivity a = start(serve(11, sha256("other"))).get();
        assertEquals("{\"p\":\"err\"}", finalState(a));
        assertFalse(saved("upd_game.html").exists());
        assertFalse(saved("upd_vc.txt").exists());
    }

    @Test
    public void versionNotNewerThanInstalledDownloadsNothing() throws Exception {
        MainActivity a = start(serve(10, sha256(GAME))).get();
        assertEquals("{\"p\":\"none\"}", finalState(a));
        // A manifest with version 10 stops before the download, so game.html is never requested.
        assertEquals(0, gameRequests.get());
    }

    @Test
    public void savedUpdateBootsOnlyWhenNewerThanInstalled() throws Exception {
        // The saved page is over 100,000 characters and must reach loadDataWithBaseURL whole.
        String big = "<html>" + "x".repeat(100_000) + "</html>";
        Files.writeString(saved("upd_game.html").toPath(), big);
        Files.writeString(saved("upd_vc.txt").toPath(), "11");
        MainActivity a = start().get();
        assertEquals("<script>window.__CMQ=\"?yatay=1\";</script>" + big, web(a).getLastLoadDataWithBaseURL().data);

        // With version 10, no newer than installed, start deletes both saved files and loads the
        // bundled asset instead.
        Files.writeString(saved("upd_vc.txt").toPath(), "10");
        MainActivity b = start().get();
        assertFalse(saved("upd_game.html").exists() || saved("upd_vc.txt").exists());
        assertEquals("file:///android_asset/index.html?yatay=1", web(b).getLastLoadedUrl());
    }

    @Test
    public void restartLeavesNoExitPendingFromTheOldScreen() {
        MainActivity a = start().get();
        Handler h = (Handler) field(a, "idleHandler");
        // restart replaces the screen. After idling, no idleKill from the old one may remain on
        // idleHandler.
        call(a, "CMUPD", "restart");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(h.hasCallbacks((Runnable) field(a, "idleKill")));
    }
}
