/*
 * Builds a screen with status text, a horizontal progress bar, a percent label and a cancel
 * button. It hands those views and the intent's extras to a PresetDownloader, which it starts at
 * once. Cancel calls cancel(true) on that downloader. An interstitial is also shown when the
 * intent asks for one and ads are enabled.
 */
package com.melvatia.drumpadmachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.music.dashicrt.R;

import java.io.File;

/**
 * Downloads and extracts a pack with PresetDownloader, showing its progress; cancel stops it.
 */
public class DownloadingPresetPopup extends BaseActivity {
	PresetDownloader downloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		TextView status = new TextView(this);
		status.setText(R.string.downloading_preset);
		root.addView(status);
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The downloader is handed this bar, whose scale runs from 0 to 1000 rather than 100.
		progressBar.setMax(1000);
		root.addView(progressBar);
		TextView percent = new TextView(this);
		percent.setText("0%");
		root.addView(percent);
		Button cancel = new Button(this);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The downloader is assigned later in onCreate, on the main thread, so it is set
				// before any click can reach here.
				downloader.cancel(true);
			}
		});
		root.addView(cancel);
		setContentView(root);

		downloader = new PresetDownloader(this, intent.getStringArrayExtra("presetUrl"),
				new File(intent.getStringExtra("samplesDir")), intent.getStringExtra("presetId"),
				intent.getStringExtra("presetVersion"), progressBar, percent, status,
				intent.getIntExtra("samplesAmount", 1));
		downloader.execute();
		if (intent.getBooleanExtra("showInterstitial", false) && MainActivity.isAdsEnabled()) {
			PresetsManager.showInterstitial(this, false);
		}
	}
}
