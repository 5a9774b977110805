/*
 * Tests the app's main activity under Robolectric: each test launches it fresh through PortalStart
 * and keeps its WebView. The tests then check the loaded URL, the WebView settings and clients,
 * the script injected after a page finishes and time passes, and error logging. scriptAfter drives
 * the WebViewClient and the main looper, and the timing test depends on calls made in sequence.
 */
package com.solrilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.getcapacitor.BridgeWebChromeClient;
import com.getcapacitor.BridgeWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private WebView view;

    @Before
    public void launch() {
        // launch uses the package's launcher intent and setup(), so the activity is created,
        // started and resumed before each test.
        view = PortalStart.launch().get().getBridge().getWebView();
    }

    /**
     * A null url skips onPageFinished and only advances the clock, which continues an earlier
     * wait.
     */
    private String scriptAfter(String url, long millis) {
        return PortalStart.scriptAfter(view, url, millis);
    }

    private static void assertHas(String js, String... parts) {
        // Each failure message is the missing substring, so a failed check names it.
        for (String part : parts) assertTrue(part, js.contains(part));
    }

    @Test
    public void launchLoadsPortalWithSettings() {
        assertEquals("https://www.app-portal.example", shadowOf(view).getLastLoadedUrl());
        WebSettings settings = view.getSettings();
        assertTrue(settings.getDomStorageEnabled() && settings.getJavaScriptEnabled()
            && settings.getAllowFileAccess() && settings.getAllowContentAccess());
        assertFalse(settings.getAllowFileAccessFromFileURLs()
            || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertTrue(shadowOf(view).getWebViewClient() instanceof BridgeWebViewClient
            && shadowOf(view).getWebChromeClient() instanceof BridgeWebChromeClient);
    }

    @Test
    public void userPageGetsAdminButtonThreeSecondsLater() {
        // At 2999 ms the script lacks fs-admin; one more millisecond, 3000 in total, brings the
        // role-check script.
        assertFalse(scriptAfter("https://www.app-portal.example/home", 2999).contains("fs-admin"));
        assertHas(scriptAfter(null, 1), "fetch('https://www.app-portal.example/get-role.php'",
            "credentials: 'include'", "if (!data.logged_in) return;",
            "'admin' || data.role === 'super_admin' || data.role === 'hr_manager'",
            "'⚙️ Admin Panel'", "background:#cc0000;", "'https://www.app-portal.example/admin'");
    }

    @Test
    public void adminPageGetsUserButton() {
        assertHas(scriptAfter("https://www.app-portal.example/admin/users", 3000),
            "'🏠 User Side'", "background:#28a745;", "'https://www.app-portal.example';");
    }

    @Test
    public void webViewErrorIsLogged() {
        // Calls the four-argument onReceivedError with code -2 and an empty failing URL.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "");
        // get(0) expects this error to be the first PortalApp log entry.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("PortalApp").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("WebView error: net::ERR_NAME_NOT_RESOLVED", item.msg);
    }
}
