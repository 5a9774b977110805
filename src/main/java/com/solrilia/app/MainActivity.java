/*
 * Sets up the Capacitor bridge's WebView when the activity is created, then after each page
 * finishes loading runs a script that asks the portal for the signed-in role and, for privileged
 * roles, adds a button that jumps between the admin and user sides. Cookies are flushed after each
 * page load and on resume, so the session that the role request sends along stays stored.
 */
package com.solrilia.app;

import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebChromeClient;
import com.getcapacitor.BridgeWebViewClient;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable cookies, including third party cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set for each WebView, so it needs the bridge's WebView
        // instance.
        cookieManager.setAcceptThirdPartyCookies(
            getBridge().getWebView(), true);

        WebView webView = getBridge().getWebView();
        WebSettings settings = webView.getSettings();

        // Enable WebView storage, scripting and file/content access
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // File access is on, but pages loaded from file URLs still cannot read other files or
        // cross-origin content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Compatibility mode lets some insecure subresources load on HTTPS pages instead of
        // blocking all of them.
        settings.setMixedContentMode(
            WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The bridge's clients serve its assets, plugins and file inputs
        webView.setWebChromeClient(new BridgeWebChromeClient(getBridge()));

        getBridge().setWebViewClient(new BridgeWebViewClient(getBridge()) {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The super call keeps the bridge's own page-finished handling running.
                super.onPageFinished(view, url);
                // Writes the session cookies to storage so a login survives the app being killed.
                CookieManager.getInstance().flush();
                // Delay injection by three seconds after the page finishes
                view.postDelayed(() ->
                    injectAdminFAB(view, url), 3000);
            }

            @Override
            public void onReceivedError(WebView view,
                    int errorCode, String description, String failingUrl) {
                // Log errors
                Log.e("PortalApp",
                    "WebView error: " + description);
            }
        });
    }

    // Adds a floating button that switches between the admin and user side for privileged roles
    private void injectAdminFAB(WebView view, String currentUrl) {
        boolean isAdminPage = currentUrl != null
            && currentUrl.contains("/admin");

        String btnColor  = isAdminPage ? "#28a745" : "#cc0000";
        String btnText   = isAdminPage
            ? "🏠 User Side" : "⚙️ Admin Panel";
        String btnTarget = isAdminPage
            ? "https://www.app-portal.example"
            : "https://www.app-portal.example/admin";

        // The fetch stops unless data.logged_in is set and the role is one of three. The button
        // has a fixed id, so any earlier one is removed first and repeated page loads never stack
        // buttons. The text, colour and target are spliced into single-quoted script strings, so
        // they must not contain a quote.
        String js =
            "(function() {\n" +
            "  fetch('https://www.app-portal.example/get-role.php', {\n" +
            "    method: 'GET',\n" +
            "    credentials: 'include',\n" +
            "    headers: { 'Content-Type': 'text/plain' }\n" +
            "  })\n" +
            "  .then(r => r.json())\n" +
            "  .then(data => {\n" +
            "    console.log('Role:', data);\n" +
            "    if (!data.logged_in) return;\n" +
            "    let ok = data.role === 'admin' ||" +
            " data.role === 'super_admin' ||" +
            " data.role === 'hr_manager';\n" +
            "    if (!ok) return;\n" +
            "    let old = document.getElementById('fs-admin-fab');\n" +
            "    if (old) old.remove();\n" +
            "    let btn = document.createElement('div');\n" +
            "    btn.id = 'fs-admin-fab';\n" +
            "    btn.innerText = '" + btnText + "';\n" +
            "    btn.style.cssText = " +
            "'position:fixed; bottom:80px; right:20px;" +
            " z-index:99999; background:" + btnColor + ";" +
            " color:white; padding:12px 20px;" +
            " border-radius:50px; font-family:Arial;" +
            " font-size:14px; cursor:pointer;';\n" +
            "    btn.onclick = () => window.location.href = '"
                + btnTarget + "';\n" +
            "    document.body.appendChild(btn);\n" +
            "  })\n" +
            "  .catch(e => console.log('Fetch error:', e));\n" +
            "})();";

        // The result callback is null; fetch failures only reach the page console.
        view.evaluateJavascript(js, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flushes again when the activity comes back to the foreground.
        CookieManager.getInstance().flush();
    }
}
