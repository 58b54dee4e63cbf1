/*
 * Wraps a call to the activity's showCastDialog with a fixed URL as a Runnable, so it can be run
 * later.
 */
package com.zallezo.rokucast.acts;

class DeferredOpenTask implements Runnable {
    final MainAct activity;
    final String url;

    DeferredOpenTask(MainAct activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.showCastDialog(url);
    }
}
