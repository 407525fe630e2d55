/*
 * Turns a banner download's result into a stored flag. On code 200 it reads banners_presets.json
 * from the app files directory and records in the private prefs whether the array has entries. On
 * any other code it deletes that file. It runs on the thread that BannerCallback starts.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

class BannerUpdater implements Runnable {

	final BannerCallback callback;
	final int code;

	BannerUpdater(BannerCallback c, int code) {
		callback = c;
		this.code = code;
	}

	@Override
	public void run() {
		if (code == 200) {
			try {
				FileInputStream is = new FileInputStream(new File(
						callback.activity.getFilesDir().toString()
								+ "/banners_presets.json"));
				JSONArray presets = new JSONArray(AppUtils.readStream(is));
				is.close();
				SharedPreferences pref = callback.activity.getSharedPreferences(
						"prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				// Removing the key instead of writing false means an empty array leaves no key at
				// all.
				if (presets.length() > 0)
					edit.putBoolean("has_presets_banner", true);
				else
					edit.remove("has_presets_banner");
				// On a JSON or I/O error the apply is never reached, so the flag keeps its earlier
				// value.
				edit.apply();
			} catch (JSONException | IOException e) {
			}
		} else
			new File(callback.activity.getFilesDir().toString() + "/banners_presets.json").delete();
	}
}
