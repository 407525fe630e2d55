/*
 * Records the time of the presets config check in prefs and then applies the config, whatever the
 * download code.
 */
package com.melvatia.drumpadmachine;

import android.content.SharedPreferences;

class UpdateCheckCallback implements DownloadListener {

	final MainActivity activity;
	final SharedPreferences pref;

	UpdateCheckCallback(MainActivity a, SharedPreferences p) {
		activity = a;
		pref = p;
	}

	@Override
	public void onDownloadFinished(int code) {
		SharedPreferences.Editor edit = pref.edit();
		// The time is stored in epoch milliseconds, even after a failed download.
		edit.putLong("presets-config-last-check", System.currentTimeMillis());
		edit.apply();
		AppUtils.applyPresetsConfig(activity);
	}

}
