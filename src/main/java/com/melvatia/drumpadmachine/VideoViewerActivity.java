/*
 * Shows a full-screen WebView with JavaScript on, loading the page named by the starting intent's
 * "video_link" extra.
 */
package com.melvatia.drumpadmachine;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the video page at extra "video_link".
 */
public class VideoViewerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("video_link"));
	}
}
