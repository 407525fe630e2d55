/*
 * Lets the user set the tempo with a seek bar whose progress maps onto a fixed BPM range. The view
 * is built by a static method, so any activity can host it. The saved BPM seeds the bar, and each
 * move relabels, saves, broadcasts locally and sets the host's result to OK, so whoever started
 * the host can tell the tempo changed.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sets the tempo: each change is saved as the pref "BPM" and broadcast as "tempo-changed".
 */
public class TempoActivity extends BaseActivity {
	/**
	 * The bar runs from 0 to MAX_BPM - MIN_BPM, so the tempo is always MIN_BPM plus the progress.
	 */
	static final int MIN_BPM = 40;
	static final int MAX_BPM = 240;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createTempoView(this));
	}

	/**
	 * The tempo control; a change also sets RESULT_OK on the activity.
	 */
	static View createTempoView(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(32, 32, 32, 32);
		final TextView label = new TextView(activity);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(24);
		root.addView(label);
		SeekBar seekBar = new SeekBar(activity);
		// 240 - 40 gives a max of 200: progress 0 is 40 BPM and progress 200 is 240 BPM.
		seekBar.setMax(MAX_BPM - MIN_BPM);
		// With no saved pref the bar starts at 120 BPM, which is progress 80.
		int bpm = prefs.getInt("BPM", 120);
		seekBar.setProgress(bpm - MIN_BPM);
		label.setText(bpm + " BPM");
		// The listener is attached after the first setProgress, so loading the saved tempo is not
		// saved, broadcast or reported as a change.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				int newBpm = MIN_BPM + progress;
				label.setText(newBpm + " BPM");
				// apply writes in the background, so dragging does not block on disk.
				prefs.edit().putInt("BPM", newBpm).apply();
				Intent intent = new Intent("tempo-changed");
				intent.putExtra("BPM", newBpm);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				activity.setResult(RESULT_OK);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		root.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}
}
