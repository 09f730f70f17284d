package com.norvoza.debriyajustasi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Test helper: starts MainActivity as Android does and reaches the bridges that its WebView holds. */
final class Shell {
    static final String[] BRIDGES = {"CMPGS", "CMWIN", "CMSHARE", "CMADS", "CMUPD", "CMMUS", "CMBILL"};

    /** Keeps every script the shell evaluates in the page (tests name it in @Config(shadows)). */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private Shell() { }

    /** Create, start and resume, with the update check pointed at a closed port on this machine. */
    static ActivityController<MainActivity> start() { return start("http://127.0.0.1:9/"); }

    static ActivityController<MainActivity> start(String updateBase) {
        System.setProperty("cm.upd.base", updateBase);
        JsLog.scripts.clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static WebView webView(MainActivity a) {
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static ShadowWebView web(MainActivity a) { return shadowOf(webView(a)); }

    static String lastJs(MainActivity a) { return web(a).getLastEvaluatedJavascript(); }

    /** Calls a method of the bridge that the page sees under this name. */
    static Object call(MainActivity a, String bridge, String method, Object... args) {
        Object b = web(a).getJavascriptInterface(bridge);
        try {
            for (Method m : b.getClass().getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(b, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(bridge + "." + method);
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setField(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, letting background threads work (at most 10 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
