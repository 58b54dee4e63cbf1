/*
 * Forwards page lifecycle events of one CastWebView to its MainAct and records each finished page
 * in HistoryManager. On KitKat and later, while the app has known devices, each resource request
 * starts a VideoSniffThread to probe it for video. URL navigations are sent back through
 * CastWebView.loadUrl.
 */
package com.zallezo.rokucast.acts;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallezo.rokucast.HistoryManager;

/**
 * Class to handle webpage redirection and display
 */
class CastWebViewClient extends WebViewClient {
    final CastWebView webView;

    CastWebViewClient(CastWebView webView) {
        this.webView = webView;
    }

    /**
     * The hasTitle and hasIcon flags set by BrowserChromeClient choose the addEntry overload, so
     * the title and favicon are passed only when their flag is true.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        //Checks for previous data and adds the URL to History
        if (this.webView.hasTitle && this.webView.hasIcon)
            HistoryManager.getInstance().addEntry(url, webView.getTitle(), webView.getFavicon());
        else if (this.webView.hasTitle)
            HistoryManager.getInstance().addEntry(url, webView.getTitle());
        else if (this.webView.hasIcon)
            HistoryManager.getInstance().addEntry(url, webView.getFavicon());
        else
            HistoryManager.getInstance().addEntry(url);
        //Sends event to the main activity
        this.webView.mainAct.onPageUpdated(webView.getId(), url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        this.webView.mainAct.onPageUpdated(webView.getId(), url);
        // Clears the favicon shown in MainAct as soon as a new page starts.
        this.webView.mainAct.clearFavicon();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler authHandler, String host, String realm) {
        this.webView.mainAct.showHttpAuthDialog(authHandler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Whether to proceed or cancel is left to MainAct.showSslWarning, which receives the
        // handler.
        this.webView.mainAct.showSslWarning(handler);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
        // Called off the UI thread for each resource; returning null lets WebView load it as usual
        // while the probe runs on its own thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.webView.mainAct.app.devices != null && !this.webView.mainAct.app.devices.isEmpty()) {
            new VideoSniffThread(this, url).start();
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true after calling CastWebView.loadUrl puts every navigation through the
        // scheme and media checks there, instead of WebView's default handling.
        this.webView.loadUrl(url);
        return true;
    }
}
