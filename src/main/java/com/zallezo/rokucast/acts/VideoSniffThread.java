/*
 * Fetches one URL on its own thread with an Apache HTTP GET. If the response's Content-Type
 * contains video, the URL is passed to MainAct.postOnUiThread, and the connection manager is shut
 * down in every case.
 */
package com.zallezo.rokucast.acts;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class VideoSniffThread extends Thread {
	final CastWebViewClient client;
	final String url;

	VideoSniffThread(CastWebViewClient client, String url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public void run() {
		DefaultHttpClient http = new DefaultHttpClient();
		try {
			HttpResponse resp = http.execute(new HttpGet(url));
			HttpEntity ent = resp.getEntity();
			// Any null along the entity chain skips the URL; for example 'Video/MP4' lowercases to
			// 'video/mp4' and matches.
			if (ent != null
					&& ent.getContentType() != null
					&& ent.getContentType().getValue() != null
					&& ent.getContentType().getValue().toLowerCase(Locale.US).contains("video")) {
				client.webView.mainAct.postOnUiThread(url);
			}
		} catch (Exception e) {
			// unreachable or unreadable resources are simply not offered for casting
		} finally {
			http.getConnectionManager().shutdown();
		}
	}

}
