/*
 * Routes WebView chrome events for one CastWebView to its MainAct: progress, titles, icons,
 * full-screen video and new-window requests. JavaScript dialogs and pop-up windows are gated by
 * the BLOCK_JS_POPS and BLOCK_BKG_TABS flags in default shared preferences. The flags are read
 * again on each event, so a settings change applies to pages that are already open. Received
 * titles and icons go to HistoryManager, and the booleans it returns are stored on the CastWebView
 * for CastWebViewClient to read when the page finishes.
 */
package com.zallezo.rokucast.acts;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.zallezo.rokucast.HistoryManager;
import com.zallezo.rokucast.R;

/**
 * Class to handle WebView events triggered by the Android sdk
 */
class BrowserChromeClient extends WebChromeClient {
    final CastWebView webView;

    BrowserChromeClient(CastWebView webView) {
        this.webView = webView;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return LayoutInflater.from(webView.mainAct).inflate(R.layout.prog_lyt, null);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message msg) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(webView.mainAct);
        // When background tabs are blocked, returning false tells WebView that no window was
        // created, so the pop-up is dropped after the toast.
        if (prefs.getBoolean("BLOCK_BKG_TABS", false)) {
            Toast.makeText(webView.mainAct, R.string.bkg_tab_blocked, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            //Opens pop-up onto a new tab
            WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
            // The message carries a WebViewTransport; the new background tab's WebView is set on
            // it and the message is sent back, so WebView loads the pop-up into that tab.
            transport.setWebView(webView.mainAct.createBackgroundTab());
            msg.sendToTarget();
            return true;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Location requests are always refused and not retained, which matches
        // setGeolocationEnabled(false) in CastWebView.
        callback.invoke(origin, false, false);
    }

    @Override
    public void onHideCustomView() {
        webView.mainAct.closeFullScreenView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(webView.mainAct);
        if (prefs.getBoolean("BLOCK_JS_POPS", false)) {
            Toast.makeText(webView.mainAct, R.string.js_pop_blocked, Toast.LENGTH_SHORT).show();
            // Returning true means this client handles the dialog, so the result is resolved here;
            // cancel ends it without showing anything.
            result.cancel();
            return true;
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(webView.mainAct);
        if (prefs.getBoolean("BLOCK_JS_POPS", false)) {
            Toast.makeText(webView.mainAct, R.string.js_pop_blocked, Toast.LENGTH_SHORT).show();
            // Unlike the other blocked dialogs, this one confirms, which lets the page unload
            // rather than keeping the user on it.
            result.confirm();
            return true;
        } else {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(webView.mainAct);
        if (prefs.getBoolean("BLOCK_JS_POPS", false)) {
            Toast.makeText(webView.mainAct, R.string.js_pop_blocked, Toast.LENGTH_SHORT).show();
            result.cancel();
            return true;
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(webView.mainAct);
        if (prefs.getBoolean("BLOCK_JS_POPS", false)) {
            Toast.makeText(webView.mainAct, R.string.js_pop_blocked, Toast.LENGTH_SHORT).show();
            result.cancel();
            return true;
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        webView.mainAct.updateProgress(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // The value returned by updateIcon becomes hasIcon, which onPageFinished in
        // CastWebViewClient checks to choose the addEntry overload.
        webView.hasIcon = HistoryManager.getInstance().updateIcon(view.getUrl(), icon);
        webView.mainAct.refreshTabsAndFavicons();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Stores whether HistoryManager took the title in hasTitle, then refreshes the tab list so
        // the tab shows the new title.
        webView.hasTitle = HistoryManager.getInstance().updateName(view.getUrl(), title);
        webView.mainAct.refreshTabList();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Hands the full-screen video view and its callback to MainAct; onHideCustomView asks
        // MainAct to close it again.
        webView.mainAct.openFullScreenView(view, callback);
    }
}
