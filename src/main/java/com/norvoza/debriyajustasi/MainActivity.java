/*
 * Hosts an HTML game in a full-screen, immersive WebView and gives its JavaScript native services
 * through seven bridge objects: screen-cutout insets and refresh rate, sharing, rewarded and
 * interstitial ads, over-the-air HTML updates, a folder-based music player, Play Games sign-in and
 * in-app billing. Bridge calls arrive off the UI thread and are mostly handed to it with
 * runOnUiThread. Native results go back to the page in two ways: as JSON strings in volatile
 * fields that the page polls, or as pushed calls to window.__cmads, __cmpgs and __cmbill through
 * evaluateJavascript. One main-thread Handler schedules ad retries, the return to immersive mode,
 * inset re-measurement and a shutdown after five minutes in the background.
 */
package com.norvoza.debriyajustasi;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Tam ekran, immersive WebView oyun kabugu.
 * HTML oyun assetlerden acilir (file:///android_asset/...).
 */
public class MainActivity extends Activity {
    /**
     * Created in onCreate and set to null in onDestroy, so every asynchronous callback that
     * touches it checks for null first.
     */
    private WebView webView;
    private boolean pgsOn    = false;
    private String  pgsClientId = "";
    /**
     * JSON of inset sizes in dp that the page reads through CMWIN.insets(). It is replaced as a
     * whole string, never edited in place, so a reader on the bridge thread always sees a complete
     * value. The initial value has no "c" key until computeInsets runs.
     */
    private volatile String winIns = "{\"t\":0,\"r\":0,\"b\":0,\"l\":0}";
    /**
     * Set to true only from the MobileAds initialization callback. It gates every load and show,
     * so the page's ready() stays false until the SDK has finished starting.
     */
    private volatile boolean adsOn = false;
    private boolean adsStarted = false;
    /**
     * One-slot stock of loaded ads. Each of these is null while loading, after a failed load, and
     * from the moment an ad is taken for showing until the next load succeeds.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd adRew = null;
    private com.google.android.gms.ads.interstitial.InterstitialAd adInt = null;
    private boolean rewLoading = false;
    private boolean intLoading = false;
    /**
     * Delay in seconds before the next reload after a failure. It doubles on each failure up to
     * 120 and goes back to 15 on a successful load.
     */
    private int rewRetryS = 15;
    private int intRetryS = 15;
    /**
     * Set by the reward listener while a rewarded ad is on screen, and read when the ad is
     * dismissed to decide whether the action is granted.
     */
    private boolean rewEarned = false;
    private static final String UPD_BASE = "https://updates.studio.example/clutchmaster/upd/";
    /**
     * A JVM system property named cm.upd.base overrides the built-in base, which is used for both
     * version.json and the payload path.
     */
    private final String updBase = System.getProperty("cm.upd.base", UPD_BASE);   // -Dcm.upd.base ile degistirilebilir
    /**
     * Overwritten in onCreate before loadGame runs. It is both the URL for the packaged game and
     * the base URL for an OTA page, and updQuery takes its query string from it.
     */
    private String bootUrl = "file:///android_asset/index.html?yatay=1";
    /**
     * JSON progress record polled by the page through CMUPD.state(). The "p" field moves from
     * check to none, down (with pct and nv), ready or err.
     */
    private volatile String updState = "{\"p\":\"check\"}";
    /**
     * Decoded text of a verified download, kept in memory until CMUPD.apply() loads it and clears
     * it.
     */
    private volatile String updHtml = null;
    /**
     * Stops a second check from starting while one runs. updCheck's finally block clears it on
     * every exit path.
     */
    private volatile boolean updBusy = false;
    /**
     * Parallel list with musNames: index i refers to the same track in both. Both are swapped
     * together on the UI thread while holding the musNames lock.
     */
    private final ArrayList<Uri> musUris = new ArrayList<>();
    private final ArrayList<String> musNames = new ArrayList<>();
    /**
     * -1 until a track is started. musPlayAt always wraps it into the list's range, and state()
     * reports an empty name while it is out of range.
     */
    private int musIdx = -1;
    private volatile boolean musPlaying = false;
    private volatile float musVol = 1f;
    private android.media.MediaPlayer musMp = null;
    /**
     * Request code that onActivityResult matches to recognise the folder picker's result.
     */
    private static final int REQ_MUS_DIR = 7801;
    /**
     * Time in milliseconds of the last back press the page did not consume; it drives the
     * two-second double-press exit.
     */
    private long backT = 0;
    private boolean billOn = false;
    private com.android.billingclient.api.BillingClient bill;
    /**
     * Filled by billQuery from the store's answer. billBuy can only buy ids that were queried
     * earlier in this Activity's life.
     */
    private final java.util.Map<String, com.android.billingclient.api.ProductDetails> billProds = new java.util.HashMap<>();

    // Sistem cubuklari gorundugunde immersive'i geri getirir
    private final Runnable reImmersive = new Runnable() { @Override public void run() { enterImmersiveMode(); } };
    /**
     * Main-looper handler for all delayed work. It also runs idleKill, which onPause posts five
     * minutes ahead and onResume or onDestroy removes, so the process exits only after five
     * minutes with no resume.
     */
    private final android.os.Handler idleHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    // Arka planda uzun kalinca gorevi kapatir
    private final Runnable idleKill = new Runnable() { @Override public void run() { finishAndRemoveTask(); System.exit(0); } };

    /**
     * Runs the SDK initialisers first, then configures the WebView and registers all bridges
     * before any page loads, so the first page already sees the CM* objects. bootUrl must be final
     * before loadGame reads it. The update check starts after loadGame, so a download found now
     * only takes effect on apply() or the next launch.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // ekran acik kalsin
        pgsInit(); adsInit(); billInit();
        webView = new WebView(this);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // Lets the game start audio without a tap. File-URL access lets pages under android_asset
        // reach neighbouring asset files.
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setAllowFileAccess(true);
        s.setAllowFileAccessFromFileURLs(true);
        webView.setBackgroundColor(0xFF0B0E13);
        webView.addJavascriptInterface(new PgsBridge(), "CMPGS");
        webView.addJavascriptInterface(new WinBridge(), "CMWIN");
        webView.addJavascriptInterface(new ShareBridge(), "CMSHARE");
        webView.addJavascriptInterface(new AdsBridge(), "CMADS");
        webView.addJavascriptInterface(new UpdBridge(), "CMUPD");
        webView.addJavascriptInterface(new MusBridge(), "CMMUS");
        webView.addJavascriptInterface(new BillBridge(), "CMBILL");
        musVolLoad(); musRestore();
        // Cihaz kimligi uygunsa anchor parametresi olarak URL'ye eklenir
        String boot = "file:///android_asset/index.html?yatay=1";
        try {
            String aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (aid != null) {
                // Keeps only ASCII letters and digits. For example, "a1b2-c3d4e5" becomes
                // "a1b2c3d4e5", which has 10 characters and is appended; a value shorter than 8
                // characters after stripping leaves the URL without the parameter.
                String clean = aid.replaceAll("[^A-Za-z0-9]", "");
                if (clean.length() >= 8)
                    boot = "file:///android_asset/index.html?yatay=1&anchor=" + clean;
            }
        } catch (Throwable ig) { }
        bootUrl = boot;
        loadGame(); // varsa OTA gunceli, yoksa paketli surum
        updCheckStart();
        setContentView(webView);

        // Every inset change re-measures the cutout and returns the insets unchanged, so normal
        // dispatch goes on. Removing and reposting reImmersive merges a burst of events into one
        // re-hide 900 ms after the last one.
        webView.setOnApplyWindowInsetsListener((v, wi) -> {
            computeInsets();
            // Sistem cubuklari gorunur olunca kisa gecikmeyle immersive'i geri al
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    boolean bars = wi.isVisible(android.view.WindowInsets.Type.statusBars())
                        || wi.isVisible(android.view.WindowInsets.Type.navigationBars());
                    if (bars) {
                        idleHandler.removeCallbacks(reImmersive);
                        idleHandler.postDelayed(reImmersive, 900);
                    }
                } catch (Throwable ig) { }
            }
            return wi;
        });
        // Layout degisince safe area degerlerini yeniden hesapla
        webView.addOnLayoutChangeListener((vv, a, t, r, btm, oa, ot, orr, ob) -> computeInsets());
        enterImmersiveMode();
    }

    // --- AdMob: once UMP consent, sonra SDK init arka planda.
    private void adsInit() {
        // Leads to adsStart by three routes: consent form finished with ads allowed, consent
        // lookup failed, or consent already present on the device. adsStart ignores repeat calls,
        // so reaching it more than once is harmless. An empty admob_app_id turns ads off entirely.
        try {
            String id = getString(R.string.admob_app_id);
            if (id == null || id.length() == 0) return;     // app ID yoksa ads kapali (bos deger)
            final com.google.android.ump.ConsentInformation ci =
                com.google.android.ump.UserMessagingPlatform.getConsentInformation(this);
            com.google.android.ump.ConsentRequestParameters params =
                new com.google.android.ump.ConsentRequestParameters.Builder().build();
            ci.requestConsentInfoUpdate(this, params, () -> {
                com.google.android.ump.UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this, (com.google.android.ump.FormError e) -> {
                        if (ci.canRequestAds()) adsStart();    // consent verildi/gerek yok -> SDK baslat
                    });
            }, (com.google.android.ump.FormError e) -> {
                adsStart();                                  // consent API hata verse de baslatmayi dene
            });
            // Cihaz zaten consent'i gecmis olabilir (hizli yol)
            if (ci.canRequestAds()) adsStart();
        } catch (Throwable ig) { }
    }

    /**
     * The flag is set before the thread starts so concurrent callers return at once. It is cleared
     * only if setup throws, which lets a later call try again.
     */
    private void adsStart() {
        if (adsStarted) return; adsStarted = true;
        // SDK init arka planda (acilisi bloklamaz)
        new Thread(new Runnable() { @Override public void run() {
            try {
                // The test-device list is comma-separated and all whitespace is removed first. For
                // example, " a , b " becomes "a,b", which gives ["a","b"]; an empty string skips
                // the request configuration.
                String ids = getString(R.string.admob_test_devices).replaceAll("\\s", "");
                if (ids.length() > 0) {
                    com.google.android.gms.ads.RequestConfiguration rc =
                        new com.google.android.gms.ads.RequestConfiguration.Builder()
                        .setTestDeviceIds(java.util.Arrays.asList(ids.split(","))).build();
                    com.google.android.gms.ads.MobileAds.setRequestConfiguration(rc);
                }
                com.google.android.gms.ads.MobileAds.initialize(MainActivity.this,
                    new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                        @Override public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus st) {
                            // Ads are marked available before the first loads are posted, because
                            // adLoadRew and adLoadInt return at once while adsOn is false.
                            adsOn = true;
                            runOnUiThread(new Runnable() { @Override public void run() {
                                adLoadRew(); adLoadInt();     // odul + ara reklam onden hazir
                            }});
                        }
                    });
            } catch (Throwable ig) { adsStarted = false; }
        }}).start();
    }

    private void adLoadRew() {
        // Loading only starts when the SDK is up, no ad is in stock and no load is in flight. A
        // callback always clears rewLoading, and so does a synchronous throw.
        if (!adsOn || adRew != null || rewLoading) return;     // cift yukleme + stok varken yukleme yok
        rewLoading = true;
        try {
            com.google.android.gms.ads.rewarded.RewardedAd.load(this,
                getString(R.string.admob_rewarded_id),
                new com.google.android.gms.ads.AdRequest.Builder().build(),
                new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                        rewLoading = false; adRew = ad; rewRetryS = 15;
                    }
                    @Override public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError e) {
                        rewLoading = false; adRew = null;
                        // The retry uses the current delay, and the delay doubles afterwards.
                        // Back-to-back failures therefore wait 15, 30, 60, 120, 120 seconds.
                        idleHandler.postDelayed(new Runnable() { @Override public void run() { adLoadRew(); }}, rewRetryS * 1000L);
                        rewRetryS = Math.min(rewRetryS * 2, 120);   // 15..120s backoff
                    }
                });
        } catch (Throwable ig) { rewLoading = false; }
    }

    private void adLoadInt() {
        // Same stock, guard and backoff scheme as adLoadRew, but for the interstitial slot.
        if (!adsOn || adInt != null || intLoading) return;
        intLoading = true;
        try {
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this,
                getString(R.string.admob_interstitial_id),
                new com.google.android.gms.ads.AdRequest.Builder().build(),
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        intLoading = false; adInt = ad; intRetryS = 15;
                    }
                    @Override public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError e) {
                        intLoading = false; adInt = null;
                        idleHandler.postDelayed(new Runnable() { @Override public void run() { adLoadInt(); }}, intRetryS * 1000L);
                        intRetryS = Math.min(intRetryS * 2, 120);
                    }
                });
        } catch (Throwable ig) { intLoading = false; }
    }

    // Odul goster: kapanisa kadar GERCEKTEN izlendi mi (earned) sonucu JS'e don; prewarm stok. tag=eylem etiketi.
    private void adShowRew(final String tag) {
        // With no ad in stock, "noad" is reported at once and a reload is requested. Otherwise the
        // ad is taken out of stock before showing, so a second call cannot show it twice, and
        // exactly one result goes to JS: on dismiss, on show failure or on an exception.
        if (!adsOn || adRew == null) { adResult(tag, false, "noad"); adLoadRew(); return; }
        final com.google.android.gms.ads.rewarded.RewardedAd ad = adRew; adRew = null; rewEarned = false;
        ad.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                // A watched ad gives (tag, 1, null); closing early gives (tag, 0, "skip").
                adResult(tag, rewEarned, rewEarned ? null : "skip");   // yalnizca izlenmisi teslim et
                adLoadRew();
            }
            @Override public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError e) {
                adResult(tag, false, "show"); adLoadRew();
            }
        });
        try {
            ad.show(this, new com.google.android.gms.ads.OnUserEarnedRewardListener() {
                @Override public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem r) { rewEarned = true; }
            });
        } catch (Throwable ig) { adResult(tag, false, "show"); adLoadRew(); }
    }

    // Ara reklam goster; sonuc JS'e bildirilmez.
    private void adShowInt() {
        // Fire-and-forget: the page gets no callback. A missing ad only triggers a reload, and
        // every exit path refills the stock.
        if (!adsOn || adInt == null) { adLoadInt(); return; }
        final com.google.android.gms.ads.interstitial.InterstitialAd ad = adInt; adInt = null;
        ad.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() { adLoadInt(); }
            @Override public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError e) { adLoadInt(); }
        });
        try { ad.show(this); } catch (Throwable ig) { adLoadInt(); }
    }

    // JS'e reklam sonucu: window.__cmads(tag, earned, err)
    private void adResult(final String tag, final boolean earned, final String err) {
        // AdsBridge has already removed every character except letters, digits and underscores
        // from tag. jsStr quotes tag and err, and a null err becomes the JS literal null.
        final String js = "window.__cmads&&window.__cmads(" + jsStr(tag) + "," + (earned ? "1" : "0") + "," + jsStr(err) + ")";
        runOnUiThread(new Runnable() { @Override public void run() {
            if (webView != null) webView.evaluateJavascript(js, null);
        }});
    }

    // --- OTA guncelleme: sunucudan HTML indirilir, sha256 ile dogrulanir ---

    // Kurulu surumun versionCode'u (hata olursa 0)
    private int myVc() {
        // Reads the integer versionCode of the installed package. Update decisions compare against
        // it, and failure gives 0.
        try { return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; }
        catch (Throwable t) { return 0; }
    }
    private File updFile() { return new File(getFilesDir(), "upd_game.html"); }
    private File updVcFile() { return new File(getFilesDir(), "upd_vc.txt"); }
    // bootUrl'in query kismi; OTA HTML'ine window.__CMQ olarak enjekte edilir
    private String updQuery() {
        // Returns the query part including "?", or an empty string if bootUrl has none. For
        // example, "...index.html?yatay=1" gives "?yatay=1".
        int q = bootUrl.indexOf('?');
        return q >= 0 ? bootUrl.substring(q) : "";
    }
    /**
     * Puts a script before the downloaded HTML, so the page can read the boot query string as
     * window.__CMQ even when it is loaded from memory.
     */
    private String updInject(String html) {
        return "<script>window.__CMQ=" + jsStr(updQuery()) + ";</script>" + html;
    }
    /**
     * Returns 0 unless both the version file and the HTML exist. It reads at most 32 bytes and
     * parses the trimmed text. An empty file (read returns -1, so Math.max gives 0 and the text is
     * empty) or unparsable text also gives 0.
     */
    private int updSavedVc() {
        try {
            if (!updVcFile().exists() || !updFile().exists()) return 0;
            byte[] b = new byte[32]; java.io.FileInputStream in = new java.io.FileInputStream(updVcFile());
            int n = in.read(b); in.close();
            return Integer.parseInt(new String(b, 0, Math.max(0, n), "UTF-8").trim());
        } catch (Throwable t) { return 0; }
    }
    /**
     * Reads the whole file into memory and decodes it as UTF-8; the caller handles exceptions.
     */
    private String updReadFile(File f) throws Exception {
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        java.io.FileInputStream in = new java.io.FileInputStream(f);
        byte[] buf = new byte[65536]; int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        in.close();
        return bo.toString("UTF-8");
    }
    // Boot: kaydedilmis guncelleme kurulu surumden yeniyse onu yukle; degilse paketli oyun.
    private void loadGame() {
        // A saved update is loaded only if its version is above the installed one and its text is
        // longer than 100,000 characters. A shorter file is skipped but kept. A saved version at
        // or below the installed one is deleted. Every other case, including exceptions, falls
        // through to the packaged bootUrl.
        try {
            int sv = updSavedVc();
            if (sv > myVc()) {
                String html = updReadFile(updFile());
                if (html.length() > 100_000) {
                    // baseURL: goreli asset yollari paketli oyundaki gibi calissin
                    webView.loadDataWithBaseURL(bootUrl, updInject(html), "text/html", "utf-8", null);
                    return;
                }
            } else if (sv > 0 && sv <= myVc()) {
                // Eski guncelleme artik gereksiz: temizle
                updFile().delete(); updVcFile().delete();
            }
        } catch (Throwable t) { }
        webView.loadUrl(bootUrl);
    }

    /**
     * The check runs on a new thread because updCheck does blocking network and file I/O.
     */
    private void updCheckStart() {
        if (updBusy) return;
        updBusy = true;
        new Thread(new Runnable() { @Override public void run() { updCheck(); } }).start();
    }

    // Sunucudan version.json; yeni surum varsa indir, sha256 tutarsa diske yaz, durumu JS'e bildir.
    private void updCheck() {
        // An update is taken only if its vc is above both the installed and the saved version, the
        // installed version meets minvc, and the hash is 64 characters. For example, with
        // installed 12 and saved 14, vc 14 gives "none" and vc 15 downloads. The payload is
        // written to a temp file and renamed before the version file is written, so updSavedVc
        // never pairs a new number with a missing HTML file.
        try {
            // The timestamp parameter makes each request URL different; the response is capped
            // near 200,000 bytes.
            String vj = updHttpGet(updBase + "version.json?ts=" + System.currentTimeMillis(), 200_000);
            org.json.JSONObject o = new org.json.JSONObject(vj);
            int nvc = o.optInt("vc", 0);
            String file = o.optString("url", "game.bin");
            String sha = o.optString("sha256", "").toLowerCase();
            int size = o.optInt("size", 0);
            int minvc = o.optInt("minvc", 0);
            // kayitli guncellemeden de yeni olmali, yoksa her acilista yeniden indirilir
            if (nvc <= Math.max(myVc(), updSavedVc()) || myVc() < minvc || sha.length() != 64) {
                updState = "{\"p\":\"none\"}"; return;
            }
            updState = "{\"p\":\"down\",\"pct\":0,\"nv\":" + nvc + "}";
            byte[] data = updHttpGetBytes(updBase + file + "?v=" + nvc, size, nvc);
            // SHA-256 dogrulamasi
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(data);
            StringBuilder hx = new StringBuilder();
            // Builds lowercase hex, two digits per byte, to match the lowercased sha256 from
            // version.json.
            for (byte x : d) hx.append(String.format("%02x", x));
            if (!hx.toString().equals(sha)) { updState = "{\"p\":\"err\"}"; return; }
            // .tmp'ye yaz, sonra yeniden adlandir
            File tmp = new File(getFilesDir(), "upd_game.tmp");
            java.io.FileOutputStream fo = new java.io.FileOutputStream(tmp);
            fo.write(data); fo.close();
            updFile().delete();
            // If the rename fails, the old update file is already deleted, so updSavedVc returns 0
            // and the next launch uses the packaged game.
            if (!tmp.renameTo(updFile())) { updState = "{\"p\":\"err\"}"; return; }  // basarisizsa OTA'siz devam
            FileOutputStream vo = new FileOutputStream(updVcFile());
            vo.write(String.valueOf(nvc).getBytes("UTF-8")); vo.close();
            updHtml = new String(data, "UTF-8");
            updState = "{\"p\":\"ready\",\"nv\":" + nvc + "}";
        } catch (Throwable t) { updState = "{\"p\":\"none\"}"; }
        finally { updBusy = false; }
    }

    /**
     * Stops reading once the buffer reaches max bytes. The size test follows each read and comes
     * before the write, so the result can go past max by up to one 8192-byte chunk.
     */
    private String updHttpGet(String url, int max) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setConnectTimeout(4000); c.setReadTimeout(6000);
        InputStream in = c.getInputStream();
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192]; int n;
            while ((n = in.read(buf)) > 0 && bo.size() < max) bo.write(buf, 0, n);
        } finally { in.close(); c.disconnect(); }
        return bo.toString("UTF-8");
    }
    /**
     * Progress uses the Content-Length, else the size from version.json, else 1,200,000. For
     * example, 500,000 bytes read out of 2,000,000 gives pct 25. Above 8,000,000 bytes it throws,
     * which updCheck turns into "none".
     */
    private byte[] updHttpGetBytes(String url, int sizeHint, final int nvc) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setConnectTimeout(4000); c.setReadTimeout(20000);
        int clen = c.getContentLength();
        final int total = clen > 0 ? clen : (sizeHint > 0 ? sizeHint : 1_200_000);
        InputStream in = c.getInputStream();
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        try {
            byte[] buf = new byte[16384]; int n;
            while ((n = in.read(buf)) > 0) {
                bo.write(buf, 0, n);
                if (bo.size() > 8_000_000) throw new Exception("payload cok buyuk");  // boyut siniri
                // Capped at 99 so the page sees completion only from the "ready" state set after
                // verification and storage.
                int pct = Math.min(99, (int) (bo.size() * 100L / Math.max(1, total)));
                updState = "{\"p\":\"down\",\"pct\":" + pct + ",\"nv\":" + nvc + "}";
            }
        } finally { in.close(); c.disconnect(); }
        return bo.toByteArray();
    }

    // --- Kisisel muzik: SAF ile secilen klasordeki ses dosyalari alfabetik sirayla tek MediaPlayer'da
    // calinir; parca bitince sonrakine gecilir. Arka plana gecince duraklatilir.
    private void musVolLoad() {
        // Restores the saved volume and clamps it to 0..1, so a bad stored value cannot reach
        // setVolume.
        try { musVol = getSharedPreferences("cmmus", MODE_PRIVATE).getFloat("vol", 1f); } catch (Throwable t) { }
        if (musVol < 0f) musVol = 0f; if (musVol > 1f) musVol = 1f;
    }
    private void musRestore() {
        // Rescans the folder saved by onActivityResult at startup. This depends on the read
        // permission that was made persistent then.
        try {
            String d = getSharedPreferences("cmmus", MODE_PRIVATE).getString("dir", null);
            if (d != null) musScan(Uri.parse(d));
        } catch (Throwable t) { }
    }
    /**
     * Lists only the direct children of the chosen tree and does not go into subfolders. A file
     * counts as audio if its MIME type starts with "audio/" or its name has one of the listed
     * extensions, which are removed from the display name. Sorting happens on the worker thread.
     * The result is published on the UI thread, and on any exception the lists stay as they were.
     */
    private void musScan(final Uri tree) {
        new Thread(new Runnable() { @Override public void run() {
            final ArrayList<Uri> us = new ArrayList<>(); final ArrayList<String> ns = new ArrayList<>();
            try {
                String root = android.provider.DocumentsContract.getTreeDocumentId(tree);
                android.net.Uri ch = android.provider.DocumentsContract.buildChildDocumentsUriUsingTree(tree, root);
                android.database.Cursor c = getContentResolver().query(ch,
                    new String[]{android.provider.DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        android.provider.DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                        android.provider.DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String id = c.getString(0), nm = c.getString(1), mime = c.getString(2);
                        boolean aud = (mime != null && mime.startsWith("audio/")) ||
                            (nm != null && nm.toLowerCase().matches(".*\\.(mp3|m4a|aac|ogg|opus|wav|flac)$"));
                        if (!aud) continue;
                        us.add(android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, id));
                        ns.add(nm == null ? "?" : nm.replaceAll("\\.(mp3|m4a|aac|ogg|opus|wav|flac)$", ""));
                    }
                    c.close();
                }
                // Alfabetik sirala
                Integer[] ix = new Integer[ns.size()];
                for (int i = 0; i < ix.length; i++) ix[i] = i;
                java.util.Arrays.sort(ix, new java.util.Comparator<Integer>() {
                    @Override public int compare(Integer a, Integer b) { return ns.get(a).compareToIgnoreCase(ns.get(b)); }
                });
                final ArrayList<Uri> su = new ArrayList<>(); final ArrayList<String> sn = new ArrayList<>();
                for (int i : ix) { su.add(us.get(i)); sn.add(ns.get(i)); }
                runOnUiThread(new Runnable() { @Override public void run() {
                    synchronized (musNames) { musUris.clear(); musUris.addAll(su); musNames.clear(); musNames.addAll(sn); }
                }});
            } catch (Throwable t) { }
        }}).start();
    }
    private void musPlayAt(int i) {
        if (musUris.isEmpty()) return;
        // Wraps any index into range, including negative ones. With 5 tracks, i = -1 gives ((-1 %
        // 5) + 5) % 5 = 4 and i = 5 gives 0, so next and prev loop around the list.
        musIdx = ((i % musUris.size()) + musUris.size()) % musUris.size();
        // Only one MediaPlayer exists at a time; the previous one is released before a new one is
        // built.
        try { if (musMp != null) { musMp.release(); musMp = null; } } catch (Throwable t) { }
        try {
            musMp = new android.media.MediaPlayer();
            musMp.setDataSource(this, musUris.get(musIdx));
            musMp.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(android.media.MediaPlayer mp) {
                    try { mp.setVolume(musVol, musVol); } catch (Throwable t) { }
                    // musPlaying turns true only once preparation finishes and playback starts,
                    // not when musPlayAt is called.
                    mp.start(); musPlaying = true;
                }
            });
            musMp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(android.media.MediaPlayer mp) {
                    // Moves on to the next track when one ends, wrapping to the first after the
                    // last.
                    musPlayAt(musIdx + 1);
                }
            });
            musMp.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                // Returning true marks the error as handled, so the completion listener does not
                // fire and playback stops instead of advancing.
                @Override public boolean onError(android.media.MediaPlayer mp, int w, int e) { musPlaying = false; return true; }
            });
            musMp.prepareAsync();
        } catch (Throwable t) { musPlaying = false; }
    }
    private static String musJs(String s) {
        // Escapes backslashes, then quotes, so a name can sit inside a JSON string. Unlike jsStr
        // it keeps line breaks and turns null into an empty string.
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    /**
     * The read permission is made persistent so musRestore can open the same folder after a
     * restart. The folder URI is then stored and scanned.
     */
    @Override
    protected void onActivityResult(int req, int res, android.content.Intent data) {
        super.onActivityResult(req, res, data);
        if (req == REQ_MUS_DIR && res == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            try { getContentResolver().takePersistableUriPermission(tree,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (Throwable t) { }
            // Secilen klasoru hatirla + tara
            try { getSharedPreferences("cmmus", MODE_PRIVATE).edit().putString("dir", tree.toString()).apply(); }
            catch (Throwable t) { }
            musScan(tree);
        }
    }
    /**
     * evaluateJavascript gives the JSON form of the result, so a handled press comes back as "1".
     * When the page does not handle it, the first press shows a toast and a second press within
     * 2000 ms finishes the Activity.
     */
    @Override public void onBackPressed() {
        if (webView == null) { super.onBackPressed(); return; }
        // JS tarafi geri tusunu tuketirse 1 doner; degilse cift basista cikilir
        webView.evaluateJavascript("(window.cmBack && window.cmBack()) ? 1 : 0", new ValueCallback<String>() {
            @Override public void onReceiveValue(String v) {
                if ("1".equals(v)) return;
                long now = System.currentTimeMillis();
                if (now - backT < 2000) { finish(); return; }   // 2 sn icinde ikinci basis: cik
                backT = now; try { android.widget.Toast.makeText(MainActivity.this, "Çıkmak için tekrar geri tuşuna bas", android.widget.Toast.LENGTH_SHORT).show(); } catch (Throwable t) { }
            }
        });
    }

    // --- Safe area: cutout ve yuvarlak kose payini JS'e (CMWIN.insets) ver ---
    private void pushInsetsToJs() {
        // Posting to the WebView runs the call on its thread. The page is expected to re-read
        // CMWIN.insets() from its cmResize.
        if (webView == null) return;
        webView.post(new Runnable() { @Override public void run() {
            try { webView.evaluateJavascript("window.cmResize&&window.cmResize()", null); } catch (Throwable ig) { }
        }});
    }

    /**
     * Collects cutout insets in pixels, takes the largest corner radius times 0.2929, and converts
     * everything to dp. For example, a 100 px radius at density 2.75 gives cr 29 and c 11, and an
     * 80 px top cutout gives t 29. JS is notified only when the text actually changes.
     */
    private void computeInsets() {
        try {
            View dv = getWindow().getDecorView();
            android.view.WindowInsets wi = dv.getRootWindowInsets();
            if (wi == null) return;
            int top = 0, right = 0, bottom = 0, left = 0;
            if (Build.VERSION.SDK_INT >= 28) {
                android.view.DisplayCutout cut = wi.getDisplayCutout();
                if (cut != null) { top = cut.getSafeInsetTop(); right = cut.getSafeInsetRight();
                    bottom = cut.getSafeInsetBottom(); left = cut.getSafeInsetLeft(); }
            }
            int cr = 0;
            if (Build.VERSION.SDK_INT >= 31) {
                int maxr = 0;
                int[] corners = { android.view.RoundedCorner.POSITION_TOP_LEFT, android.view.RoundedCorner.POSITION_TOP_RIGHT,
                                  android.view.RoundedCorner.POSITION_BOTTOM_LEFT, android.view.RoundedCorner.POSITION_BOTTOM_RIGHT };
                for (int k : corners) {
                    android.view.RoundedCorner rc = wi.getRoundedCorner(k);
                    if (rc != null) maxr = Math.max(maxr, rc.getRadius());
                }
                cr = (int)(maxr * 0.2929f); // r*(1-sin45): kosede kesilen pay
            }
            // A zero or negative density is replaced by 1 so the division cannot misbehave.
            float d = getResources().getDisplayMetrics().density; if (d <= 0) d = 1f;
            String js = "{\"t\":" + Math.round(top / d) + ",\"r\":" + Math.round(right / d) +
                        ",\"b\":" + Math.round(bottom / d) + ",\"l\":" + Math.round(left / d) +
                        ",\"c\":" + Math.round(cr / d) + "}";
            if (!js.equals(winIns)) { winIns = js; pushInsetsToJs(); }
        } catch (Throwable ig) { }
    }

    // --- Google Play Games Services (PGS v2) ---
    private void pgsInit() {
        // The SDK starts only if the project id is all digits, the client id is not empty, and the
        // app was installed by Google Play or is debuggable. Any exception leaves pgsOn false, and
        // PgsBridge.ready() reports that.
        try {
            String pid = getString(R.string.pgs_project_id);
            pgsClientId = getString(R.string.pgs_server_client_id);
            if (pid.length() != 0 && android.text.TextUtils.isDigitsOnly(pid)
                && pgsClientId.length() != 0) {
                // SDK yalnizca Play'den kurulumda veya debuggable build'de baslatilir
                boolean dbg = (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                if (installedFromPlay() || dbg) {
                    com.google.android.gms.games.PlayGamesSdk.initialize(this);
                    pgsOn = true;
                }
            }
        } catch (Throwable ig) { pgsOn = false; }   // config yoksa ya da SDK patlarsa: oyun yine acilir
    }

    /**
     * From API 30 the installer is read from InstallSourceInfo, below that from
     * getInstallerPackageName. Only the Play Store package name counts; a null installer or an
     * exception gives false.
     */
    private boolean installedFromPlay() {
        try {
            String installer = Build.VERSION.SDK_INT >= 30
                ? getPackageManager().getInstallSourceInfo(getPackageName()).getInstallingPackageName()
                : getPackageManager().getInstallerPackageName(getPackageName());
            return "com.android.vending".equals(installer);      // yalniz Google Play
        } catch (Throwable t) { return false; }
    }

    // sign-in -> kod iste -> JS'e sonuc don (__cmpgs). Tum yollar tek geri cagri.
    private void pgsSignIn() {
        // Uses an existing session if there is one and only falls back to the interactive signIn
        // otherwise. Every branch ends in exactly one pgsResult call, directly or through
        // pgsRequestCode, with error "off", "signin" or "access".
        if (!pgsOn) { pgsResult(null, "off"); return; }
        final com.google.android.gms.games.GamesSignInClient client =
            com.google.android.gms.games.PlayGames.getGamesSignInClient(this);
        client.isAuthenticated().addOnCompleteListener(
            new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.games.AuthenticationResult>() {
            @Override public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.games.AuthenticationResult> t) {
                boolean authed = t.isSuccessful() && t.getResult() != null && t.getResult().isAuthenticated();
                if (authed) { pgsRequestCode(client); }
                else {
                    client.signIn().addOnCompleteListener(
                        new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.games.AuthenticationResult>() {
                        @Override public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.games.AuthenticationResult> t2) {
                            boolean ok = t2.isSuccessful() && t2.getResult() != null && t2.getResult().isAuthenticated();
                            if (ok) pgsRequestCode(client); else pgsResult(null, "signin");
                        }
                    });
                }
            }
        });
    }

    /**
     * A successful task with an empty or null code is reported the same way as a failure.
     */
    private void pgsRequestCode(final com.google.android.gms.games.GamesSignInClient client) {
        // Sunucu tarafi erisim kodu iste (forceRefreshToken=false)
        client.requestServerSideAccess(pgsClientId, false).addOnCompleteListener(
            new com.google.android.gms.tasks.OnCompleteListener<String>() {
            @Override public void onComplete(com.google.android.gms.tasks.Task<String> t) {
                String code = t.isSuccessful() ? t.getResult() : null;
                if (code != null && code.length() > 0) pgsResult(code, null);
                else pgsResult(null, "access");
            }
        });
    }

    private void pgsResult(final String code, final String err) {
        // One of code or err is always null, and jsStr turns null into the JS literal null.
        final String js = "window.__cmpgs&&window.__cmpgs(" + jsStr(code) + "," + jsStr(err) + ")";
        runOnUiThread(new Runnable() { @Override public void run() {
            if (webView != null) webView.evaluateJavascript(js, null);
        }});
    }

    // JS string literal'i icin kacis
    private static String jsStr(String s) {
        // Backslashes are escaped before quotes. In the other order the backslashes added for
        // quotes would be doubled. For example, a"b\ becomes "a\"b\\". Line breaks are removed,
        // not escaped.
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "").replace("\r", "") + "\"";
    }

    // --- Google Play Billing: yalnizca inapp urunler ---
    private void billInit() {
        // Purchase updates are mapped to page events: OK with a list gives "purchase", a user
        // cancel gives "cancel", and "already owned" gives "cancel" followed by a restore.
        // Anything else gives "error" with the store's response code.
        try {
            bill = com.android.billingclient.api.BillingClient.newBuilder(this)
                .setListener(new com.android.billingclient.api.PurchasesUpdatedListener() {
                    @Override public void onPurchasesUpdated(com.android.billingclient.api.BillingResult r,
                            java.util.List<com.android.billingclient.api.Purchase> purchases) {
                        int code = r.getResponseCode();
                        if (code == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && purchases != null)
                            billEmitPurchases(purchases, false);
                        else if (code == com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED)
                            billEmit("cancel", "{}");
                        else if (code == com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            billEmit("cancel", "{}");   // zaten sahip: iptal say, alimlari geri getir
                            billRestore();
                        } else
                            billEmit("error", "{\"code\":" + code + "}");
                    }
                })
                .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts().build())
                .build();
            billConnect();
        } catch (Throwable ig) { billOn = false; }
    }

    /**
     * Billing is marked ready only on an OK setup, which then re-sends open purchases. A dropped
     * service connection reconnects at once.
     */
    private void billConnect() {
        try {
            bill.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override public void onBillingSetupFinished(com.android.billingclient.api.BillingResult r) {
                    billOn = r.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
                    if (billOn) { billEmit("ready", "{}"); billRestore(); }   // hemen eski alimlari geri getir
                }
                @Override public void onBillingServiceDisconnected() { billOn = false; billConnect(); }   // servis koptu: yeniden baglan
            });
        } catch (Throwable ig) { billOn = false; }
    }

    /**
     * Ids are trimmed and must match lowercase letters, digits or underscores, 2 to 40 characters.
     * For example, "coins_100, Gold ,x" keeps only coins_100. If nothing is left, no event is
     * sent. A response with no list still sends "products" with [].
     */
    private void billQuery(String csv) {
        if (!billOn || csv == null) return;
        java.util.List<com.android.billingclient.api.QueryProductDetailsParams.Product> prods = new java.util.ArrayList<>();
        for (String pid : csv.split(",")) {
            String id = pid.trim();
            if (!id.matches("[a-z0-9_]{2,40}")) continue;   // id injection'a kapat
            prods.add(com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id).setProductType(com.android.billingclient.api.BillingClient.ProductType.INAPP).build());
        }
        if (prods.isEmpty()) return;
        try {
            bill.queryProductDetailsAsync(
                com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(prods).build(),
                new com.android.billingclient.api.ProductDetailsResponseListener() {
                    @Override public void onProductDetailsResponse(com.android.billingclient.api.BillingResult r,
                            com.android.billingclient.api.QueryProductDetailsResult qpdr) {
                        java.util.List<com.android.billingclient.api.ProductDetails> list = qpdr == null ? null : qpdr.getProductDetailsList();
                        org.json.JSONArray arr = new org.json.JSONArray();
                        if (list != null) for (com.android.billingclient.api.ProductDetails d : list) {
                            // Caches each product's details so billBuy can start a purchase for
                            // that id later.
                            billProds.put(d.getProductId(), d);
                            org.json.JSONObject o = new org.json.JSONObject();
                            try {
                                o.put("id", d.getProductId());
                                o.put("title", d.getTitle());
                                com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails ofd = d.getOneTimePurchaseOfferDetails();
                                if (ofd != null) {
                                    o.put("price", ofd.getFormattedPrice());            // yerel bicimli fiyat
                                    o.put("micros", ofd.getPriceAmountMicros());
                                    o.put("cur", ofd.getPriceCurrencyCode());
                                }
                            } catch (Throwable ig2) { }
                            arr.put(o);
                        }
                        billEmit("products", arr.toString());
                    }
                });
        } catch (Throwable ig) { billEmit("error", "{\"code\":-2}"); }
    }

    /**
     * Uses negative codes that come from this class rather than the store: -1 for not ready or not
     * queried, -3 for an exception. -2 comes from billQuery. A non-OK launch result is passed on
     * with the store's own code.
     */
    private void billBuy(String id) {
        com.android.billingclient.api.ProductDetails d = id == null ? null : billProds.get(id);
        if (!billOn || d == null) { billEmit("error", "{\"code\":-1}"); return; }
        try {
            com.android.billingclient.api.BillingFlowParams p = com.android.billingclient.api.BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(java.util.Collections.singletonList(
                    com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(d).build()))
                .build();
            com.android.billingclient.api.BillingResult res = bill.launchBillingFlow(this, p);
            if (res.getResponseCode() != com.android.billingclient.api.BillingClient.BillingResponseCode.OK)
                billEmit("error", "{\"code\":" + res.getResponseCode() + "}");
        } catch (Throwable ig) { billEmit("error", "{\"code\":-3}"); }
    }

    // Satin alma dogrulandiktan sonra acknowledge
    private void billAck(String token) {
        // The acknowledgement result is ignored. Purchases that are not yet acknowledged show
        // "acked": false in the next restore.
        if (!billOn || token == null || token.length() == 0) return;
        try {
            bill.acknowledgePurchase(
                com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                    @Override public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult r) { }
                });
        } catch (Throwable ig) { }
    }

    // Acik alimlari (ack'lenmemis dahil) geri getir. Baglantida ve onResume'da cagrilir.
    private void billRestore() {
        // Sends "purchase" only when the store returns at least one purchase, so the page gets no
        // event for an empty history.
        if (!billOn) return;
        try {
            bill.queryPurchasesAsync(
                com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                    .setProductType(com.android.billingclient.api.BillingClient.ProductType.INAPP).build(),
                new com.android.billingclient.api.PurchasesResponseListener() {
                    @Override public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult r,
                            java.util.List<com.android.billingclient.api.Purchase> purchases) {
                        if (r.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK
                            && purchases != null && !purchases.isEmpty())
                            billEmitPurchases(purchases, true);
                    }
                });
        } catch (Throwable ig) { }
    }

    /**
     * Each entry carries the product ids, token, receipt JSON and signature. "restore" tells
     * purchases re-sent by queries apart from those just made. A field that fails to serialise is
     * left out of that entry, and the entry is still sent.
     */
    private void billEmitPurchases(java.util.List<com.android.billingclient.api.Purchase> purchases, boolean restored) {
        org.json.JSONArray arr = new org.json.JSONArray();
        for (com.android.billingclient.api.Purchase p : purchases) {
            org.json.JSONObject o = new org.json.JSONObject();
            try {
                o.put("ids", new org.json.JSONArray(p.getProducts()));
                o.put("token", p.getPurchaseToken());
                o.put("orderId", p.getOrderId() == null ? "" : p.getOrderId());
                o.put("state", p.getPurchaseState());   // 1=satin alindi, 2=bekliyor
                o.put("acked", p.isAcknowledged());
                o.put("json", p.getOriginalJson());
                o.put("sig", p.getSignature());
                o.put("restore", restored);
            } catch (Throwable ig) { }
            arr.put(o);
        }
        billEmit("purchase", arr.toString());
    }

    // JS'e olay: window.__cmbill(tur, payload)   tur: ready|products|purchase|cancel|error
    private void billEmit(final String type, final String payloadJson) {
        // The payload is inserted into the script unquoted, so callers must pass valid JSON; all
        // of them build it with org.json or fixed literals.
        final String js = "window.__cmbill&&window.__cmbill(" + jsStr(type) + "," + payloadJson + ")";
        runOnUiThread(new Runnable() { @Override public void run() {
            if (webView != null) webView.evaluateJavascript(js, null);
        }});
    }

    /**
     * The legacy flags cover every API level. From API 30 the insets controller also hides both
     * bars, and a swipe brings them back only for a short time.
     */
    private void enterImmersiveMode() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                android.view.WindowInsetsController ic = getWindow().getInsetsController();
                if (ic != null) {
                    // Cubuklar yalnizca kaydirinca gecici olarak gorunur
                    ic.hide(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
                    ic.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } catch (Throwable ig) { }
        }
    }

    /**
     * Measures once right away and once 400 ms later, because the window insets can settle after
     * focus returns.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enterImmersiveMode();
            // Odak geri gelince hemen ve 400 ms sonra safe area'yi yeniden olc
            idleHandler.post(new Runnable() { @Override public void run() { computeInsets(); } });
            idleHandler.postDelayed(new Runnable() { @Override public void run() { computeInsets(); } }, 400);
        }
    }

    /**
     * Music is paused here and onResume does not restart it; the page must call CMMUS.resume(). A
     * kill timer is posted on every pause.
     */
    @Override protected void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
        idleHandler.postDelayed(idleKill, 5 * 60 * 1000L);   // 5 dk arka planda kalirsa gorevi kapat
        // Calan muzigi duraklat
        try {
            if (musMp != null && musMp.isPlaying()) {
                musMp.pause(); musPlaying = false;
            }
        } catch (Throwable ig) { }
    }

    @Override protected void onResume() {
        super.onResume();
        // Removes every pending idleKill, so several pauses cannot leave a shutdown behind.
        idleHandler.removeCallbacks(idleKill);   // zamanlanmis kapatmayi iptal et
        enterImmersiveMode();
        if (webView != null) webView.onResume();
        // Re-sends open purchases so one finished while the app was in the background reaches the
        // page.
        billRestore();   // bekleyen satin almalari yokla
    }

    /**
     * Releases the player, billing connection and WebView before super.onDestroy. The WebView is
     * set to null so pending callbacks skip it.
     */
    @Override protected void onDestroy() {
        idleHandler.removeCallbacks(idleKill);   // yeniden kurulan Activity'yi eski zamanlayici kapatmasin
        try { if (musMp != null) { musMp.release(); musMp = null; } } catch (Throwable ig) { }
        try { if (bill != null) bill.endConnection(); } catch (Throwable ig) { }
        if (webView != null) { webView.destroy(); webView = null; }
        super.onDestroy();
    }

    /**
     * Runs on the WebView's bridge thread. insets() only reads the volatile string; window changes
     * are posted to the UI thread.
     */
    private class WinBridge {
        @JavascriptInterface public String insets() { return winIns; }
        // Tercih edilen yenileme hizi; <=0 kilidi kaldirir
        @JavascriptInterface public void setHz(final float hz) {
            runOnUiThread(new Runnable() { @Override public void run() {
                try {
                    android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // A value of 0 means no preferred refresh rate, so any hz at or below zero
                    // clears an earlier setting.
                    lp.preferredRefreshRate = hz > 0 ? hz : 0f; getWindow().setAttributes(lp);
                } catch (Throwable ig) { }
            }});
        }
    }

    /**
     * Text that is null, empty or longer than 1000 characters is dropped without any response to
     * the page.
     */
    private class ShareBridge {
        // Metni sistem paylasim ekraniyla paylas (en fazla 1000 karakter)
        @JavascriptInterface public void share(final String text) {
            if (text == null || text.length() == 0 || text.length() > 1000) return;
            runOnUiThread(new Runnable() { @Override public void run() {
                try {
                    android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain"); i.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    startActivity(android.content.Intent.createChooser(i, "Paylaş"));
                } catch (Throwable ig) { }
            }});
        }
    }

    /**
     * state() is meant to be polled. apply() loads the verified download into the current WebView,
     * and restart() recreates the Activity so loadGame picks up the saved update from disk.
     */
    private class UpdBridge {
        // state: {"p":"check"|"none"|"down"|"ready"|"err","pct":N,"nv":YENIVC}
        @JavascriptInterface public String state() { return updState; }
        // Indirilen guncellemeyi simdi yukle
        @JavascriptInterface public void apply() {
            runOnUiThread(new Runnable() { @Override public void run() {
                String h = updHtml;
                if (h != null && webView != null) {
                    // Resetting the state and clearing the text before loading means the same
                    // download cannot be applied twice.
                    updState = "{\"p\":\"none\"}"; updHtml = null;
                    // goreli asset/modul yollari calissin
                    webView.loadDataWithBaseURL(bootUrl, updInject(h), "text/html", "utf-8", null);
                }
            }});
        }
        // Activity'yi yeniden kur
        @JavascriptInterface public void restart() {
            runOnUiThread(new Runnable() { @Override public void run() { recreate(); } });
        }
    }

    /**
     * ready() reflects pgsInit's outcome. signIn's result comes back asynchronously through
     * window.__cmpgs.
     */
    private class PgsBridge {
        @JavascriptInterface public boolean ready() { return pgsOn; }
        // Giris ana thread'de baslatilir
        @JavascriptInterface public void signIn() {
            runOnUiThread(new Runnable() { @Override public void run() { pgsSignIn(); } });
        }
    }

    /**
     * Player calls are moved to the UI thread, where the player and track lists are changed.
     * state() and names() read under the musNames lock so they see a consistent list.
     */
    private class MusBridge {
        // Klasor sec (SAF tree picker)
        @JavascriptInterface public void pick() {
            runOnUiThread(new Runnable() { @Override public void run() {
                try {
                    android.content.Intent i = new android.content.Intent(
                        android.content.Intent.ACTION_OPEN_DOCUMENT_TREE);
                    i.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(i, REQ_MUS_DIR);
                } catch (Throwable t) { }
            }});
        }
        // Durum: adet, suanki index, caliyor mu, ses, suanki parca adi
        @JavascriptInterface public String state() {
            // Reports playing only if the flag and the player agree. Locale.US keeps a dot as
            // decimal separator, for example "v":0.500. The JSON holds count n, index i, playing
            // flag p, volume v and track name.
            boolean p = false;
            try { p = musPlaying && musMp != null && musMp.isPlaying(); } catch (Throwable t) { }
            synchronized (musNames) {
                String nm = (musIdx >= 0 && musIdx < musNames.size()) ? musNames.get(musIdx) : "";
                return "{\"n\":" + musUris.size() + ",\"i\":" + musIdx + ",\"p\":" + (p ? 1 : 0)
                    + ",\"v\":" + String.format(java.util.Locale.US, "%.3f", musVol)
                    + ",\"name\":\"" + musJs(nm) + "\"}";
            }
        }
        // Alfabetik parca adlari
        @JavascriptInterface public String names() {
            StringBuilder sb = new StringBuilder("[");
            synchronized (musNames) {
                for (int i = 0; i < musNames.size(); i++) {
                    if (i > 0) sb.append(',');
                    sb.append('"').append(musJs(musNames.get(i))).append('"');
                }
            }
            return sb.append(']').toString();
        }
        @JavascriptInterface public void play(final int i) {
            runOnUiThread(new Runnable() { @Override public void run() { musPlayAt(i); } });
        }
        @JavascriptInterface public void toggle() {
            runOnUiThread(new Runnable() { @Override public void run() {
                try {
                    // With no player yet it starts the current track, or the first one while
                    // musIdx is still -1. If the list is empty it does nothing.
                    if (musMp == null) { if (!musUris.isEmpty()) musPlayAt(Math.max(0, musIdx)); return; }
                    if (musMp.isPlaying()) { musMp.pause(); musPlaying = false; }
                    else { musMp.start(); musPlaying = true; }
                } catch (Throwable t) { }
            }});
        }
        @JavascriptInterface public void next() {
            runOnUiThread(new Runnable() { @Override public void run() { musPlayAt(musIdx + 1); } });
        }
        @JavascriptInterface public void prev() {
            runOnUiThread(new Runnable() { @Override public void run() { musPlayAt(musIdx - 1); } });
        }
        @JavascriptInterface public void stop() {
            runOnUiThread(new Runnable() { @Override public void run() {
                try { if (musMp != null) { musMp.release(); musMp = null; } } catch (Throwable t) { }
                musPlaying = false;
            }});
        }
        /**
         * Clamps to 0..1 and stores the volume at once. The running player is updated on the UI
         * thread, and later tracks get it from onPrepared.
         */
        @JavascriptInterface public void setVol(float v) {
            if (v < 0f) v = 0f; else if (v > 1f) v = 1f;
            musVol = v;
            try { getSharedPreferences("cmmus", MODE_PRIVATE).edit().putFloat("vol", v).apply(); }
            catch (Throwable t) { }
            final float fv = v;
            runOnUiThread(new Runnable() { @Override public void run() {
                try { if (musMp != null) musMp.setVolume(fv, fv); } catch (Throwable t) { }
            }});
        }
        // Calani duraklat; resume kaldigi yerden devam eder
        @JavascriptInterface public void pause() {
            runOnUiThread(new Runnable() { @Override public void run() {
                try { if (musMp != null && musMp.isPlaying()) { musMp.pause(); musPlaying = false; } }
                catch (Throwable t) { }
            }});
        }
        @JavascriptInterface public void resume() {
            runOnUiThread(new Runnable() { @Override public void run() {
                // Applies the current volume again before restarting, in case it changed while
                // paused.
                try { if (musMp != null && !musMp.isPlaying()) { musMp.setVolume(musVol, musVol); musMp.start(); musPlaying = true; } }
                catch (Throwable t) { }
            }});
        }
    }

    /**
     * Each call returns nothing directly. Results arrive as window.__cmbill events from the
     * billing methods on the UI thread.
     */
    private class BillBridge {
        // Billing baglantisi hazir mi
        @JavascriptInterface public boolean ready() { return billOn; }
        // CSV urun id'leri -> sonuc __cmbill('products',[...])
        @JavascriptInterface public void query(final String csv) {
            runOnUiThread(new Runnable() { @Override public void run() { billQuery(csv); } });
        }
        // Alimi baslat; sonuc __cmbill('purchase',[...]) ile gelir
        @JavascriptInterface public void buy(final String id) {
            runOnUiThread(new Runnable() { @Override public void run() { billBuy(id); } });
        }
        // Basarili dogrulamadan SONRA cagir: acknowledge
        @JavascriptInterface public void ack(final String token) {
            runOnUiThread(new Runnable() { @Override public void run() { billAck(token); } });
        }
        // Acik alimlari zorla geri getir
        @JavascriptInterface public void restore() {
            runOnUiThread(new Runnable() { @Override public void run() { billRestore(); } });
        }
    }

    /**
     * showRewarded keeps only letters, digits and underscores in the tag, so it can go back into
     * the __cmads call string unchanged. rewardedReady reports whether an ad is in stock right
     * now.
     */
    private class AdsBridge {
        @JavascriptInterface public boolean ready() { return adsOn; }
        @JavascriptInterface public boolean rewardedReady() { return adsOn && adRew != null; }
        @JavascriptInterface public void showRewarded(final String tag) {
            final String safeTag = tag == null ? "" : tag.replaceAll("[^A-Za-z0-9_]", "");
            runOnUiThread(new Runnable() { @Override public void run() { adShowRew(safeTag); } });
        }
        @JavascriptInterface public void showInterstitial() {
            runOnUiThread(new Runnable() { @Override public void run() { adShowInt(); } });
        }
    }
}
