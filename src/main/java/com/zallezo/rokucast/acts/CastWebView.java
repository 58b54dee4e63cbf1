/*
 * A WebView for one browser tab, bound to the MainAct that creates it. At construction it is set
 * up from default shared preferences and wired to BrowserChromeClient, CastWebViewClient and
 * WebViewTouchListener. Every loadUrl call first refreshes the user agent and default zoom from
 * preferences, then sorts the URL. Asset pages and about:blank load directly, app schemes open an
 * external app, media file URLs go to MainAct.playVideo, and anything else loads in the page after
 * a network check.
 */
package com.zallezo.rokucast.acts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zallezo.rokucast.R;

import java.util.Locale;

/**
 * Class to model the WebViews that will be used in multiple tabs of a single
 * Activity
 */
public class CastWebView extends WebView {
    /**
     * Set by BrowserChromeClient from HistoryManager results when a title or icon arrives;
     * CastWebViewClient reads them when the page finishes to pick what history stores.
     */
    boolean hasTitle, hasIcon;
    MainAct mainAct;

    public CastWebView(Context context) {
        super(context);
        setupSettings(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupSettings(Context context) {
        // The context must be a MainAct; any other context throws ClassCastException here.
        mainAct = (MainAct) context;
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from Honeycomb on, so older releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setDisplayZoomControls(
                    PreferenceManager.getDefaultSharedPreferences(mainAct)
                            .getBoolean("ZOOM_BTNS", false));
        }
        getSettings().setSaveFormData(
                PreferenceManager.getDefaultSharedPreferences(mainAct)
                        .getBoolean("SAVE_FORM", false));
        getSettings().setSavePassword(
                PreferenceManager.getDefaultSharedPreferences(mainAct)
                        .getBoolean("SAVE_PWD", false));
        getSettings().setJavaScriptEnabled(true);
        // The inverse of BLOCK_JS_POPS: with the flag on, scripts cannot open windows on their
        // own.
        getSettings().setJavaScriptCanOpenWindowsAutomatically(
                !PreferenceManager.getDefaultSharedPreferences(mainAct)
                        .getBoolean("BLOCK_JS_POPS", false));
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setGeolocationEnabled(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setAppCacheEnabled(true);
        // A failure here is logged and setup continues with the remaining settings.
        try {
            getSettings().setAppCachePath(mainAct.getCacheDir().getPath());
        } catch (Exception e) {
            Log.e("ROKUCAST", "CastWebView.setAppCachePath ERROR!", e);
        }
        // Caps the app cache at 5 MB: 1024 * 1024 * 5 = 5,242,880 bytes.
        getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDatabasePath(
                mainAct.getFilesDir().getPath() + "/storage_api");
        //Sets WebView clients
        setWebChromeClient(new BrowserChromeClient(this));
        setWebViewClient(new CastWebViewClient(this));
        setOnTouchListener(new WebViewTouchListener(this));
    }

    /** Updates web page settings based on the Settings menu options */
    public void applyPreferences() {
        // Read on every loadUrl, so toggling desktop mode takes effect at the next page load; null
        // restores WebView's default user agent.
        if (PreferenceManager.getDefaultSharedPreferences(mainAct).getBoolean(
                "DESKTOP_MODE", false)) {
            getSettings()
                    .setUserAgentString(
                            "Mozilla/5.0 (Windows NT 6.1; Intel Mac OS X 10.6; rv:7.0.1) Gecko/20100101 Chrome/28.0.1468.0");
        } else {
            getSettings().setUserAgentString(null);
        }

        // ZOOM_OUT_LEVEL must hold a ZoomDensity constant name such as FAR, MEDIUM or CLOSE;
        // valueOf throws IllegalArgumentException for any other string.
        getSettings()
                .setDefaultZoom(
                        WebSettings.ZoomDensity.valueOf(PreferenceManager
                                .getDefaultSharedPreferences(mainAct)
                                .getString("ZOOM_OUT_LEVEL", "MEDIUM")));
    }

    /** Starts an external application for the given scheme */
    protected void startExternalApp(String action, String url) {
        try {
            mainAct.startActivity(new Intent(action, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("ROKUCAST", "CastWebView.startApp ERROR!", e);
            Toast.makeText(mainAct, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getTitle() {
        // A page with no title yet reports the new_tab string instead of null.
        return super.getTitle() == null ? mainAct.getString(R.string.new_tab)
                : super.getTitle();
    }

    @Override
    public void loadUrl(String url) {
        if (url == null)
            return;

        mainAct.maybeShowAd();

        applyPreferences();

        // Asset and about:blank URLs are loaded as they are, without the scheme checks below.
        if (url.startsWith("file:///android_asset") || "about:blank".equals(url)) {
            super.loadUrl(url);
            return;
        }

        // Schemes are matched after lowering with Locale.US, so 'TEL:123' becomes 'tel:123' and is
        // passed to startExternalApp with ACTION_VIEW.
        if (url.toLowerCase(Locale.US).matches("^(vnd.youtube:|mailto:|market:|tel:|geo:).*")) {
            startExternalApp(Intent.ACTION_VIEW, url);
        } else if (url.toLowerCase(Locale.US).matches("^.*(\\.mka|\\.mpd|\\.m3u8|\\.3gp|\\.mp4|\\.mpg|\\.mkv|\\.webm|\\.aac|\\.m4a|\\.mp3|\\.ts|\\.flac|\\.mid|\\.xmf|\\.mxmf|\\.rtttl|\\.rtx|\\.ota|\\.imy|\\.ogg|\\.wav)(\\?.*|$)")) {
            mainAct.playVideo(url);
        } else {
            mainAct.checkNetworkAccess();
            super.loadUrl(url);
        }
    }
}
