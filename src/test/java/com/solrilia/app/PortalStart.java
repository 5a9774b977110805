package com.solrilia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Starts the app and plays the WebView engine: each page in -Dpages finishes, -Derror is
// reported, the app pauses and resumes. Prints what the app did.
@RunWith(RobolectricTestRunner.class)
public class PortalStart {

    // Launches the app as a phone does, through its manifest's launcher intent
    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
            .getPackageManager().getLaunchIntentForPackage("com.solrilia.app")).setup();
    }

    // A page finishes (none for null), then time passes; gives the last script evaluated
    static String scriptAfter(WebView view, String url, long millis) {
        if (url != null) shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void start() {
        ActivityController<MainActivity> app = launch();
        WebView view = app.get().getBridge().getWebView();
        var engine = shadowOf(view);
        WebSettings s = view.getSettings();
        System.out.printf("Loaded %s%nCookies accepted %b; DOM storage %b, JavaScript %b,"
            + " file access %b, content access %b, file URL access %b, universal access %b,"
            + " mixed content mode %d, cache mode %d%n", engine.getLastLoadedUrl(),
            CookieManager.getInstance().acceptCookie(), s.getDomStorageEnabled(),
            s.getJavaScriptEnabled(), s.getAllowFileAccess(), s.getAllowContentAccess(),
            s.getAllowFileAccessFromFileURLs(), s.getAllowUniversalAccessFromFileURLs(),
            s.getMixedContentMode(), s.getCacheMode());
        for (String url : System.getProperty("pages", "").split(" ")) {
            System.out.println("Script after " + url + ":\n" + scriptAfter(view, url, 3000));
        }
        if (System.getProperty("error") != null) {
            engine.getWebViewClient().onReceivedError(view, -1, System.getProperty("error"), null);
        }
        app.pause().resume();
        ShadowLog.getLogsForTag("PortalApp").forEach(log -> System.out.println("Log: " + log.msg));
    }
}
