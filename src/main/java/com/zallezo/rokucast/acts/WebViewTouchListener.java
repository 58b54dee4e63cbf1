/*
 * Records the coordinates of each touch down and up in MainAct's lastX and lastY and moves focus
 * to the touched view; returning false leaves the event to WebView for scrolling and clicks.
 */
package com.zallezo.rokucast.acts;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
	final CastWebView webView;
	WebViewTouchListener(CastWebView webView) {
		this.webView = webView;
	}
	
    @Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_DOWN:
            webView.mainAct.lastX = event.getX();
            webView.mainAct.lastY = event.getY();
            v.requestFocus();
            break;
        }
        return false;
	}

}
