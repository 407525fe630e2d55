/*
 * Shows an error dialog saying the preset is corrupted and must be downloaded again, then reloads
 * the preset's samples.
 */
package com.melvatia.drumpadmachine;

import com.music.dashicrt.R;

class PresetCorruptedRunnable implements Runnable {

	final MainActivity activity;

	PresetCorruptedRunnable(MainActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		AppUtils.showDialog(activity.getApplicationContext(), R.string.error,
				R.string.preset_corrupted_please_redownload, -1, R.string.ok,
				-1, false, -1);
		// The reload is started right after the dialog is shown; it does not wait for the user to
		// dismiss it.
		activity.reloadPresetSamples();
	}

}
