/*
 * Reports a finished preset download to the activity, together with the JSON object given at
 * construction.
 */
package com.melvatia.drumpadmachine;

import org.json.JSONObject;

class ConfigCallback implements DownloadListener {

	final MainActivity activity;
	final JSONObject pushData;

	ConfigCallback(MainActivity a, JSONObject o) {
		activity = a;
		pushData = o;
	}

	@Override
	public void onDownloadFinished(int code) {
		// The result code is ignored, so failed downloads are reported as well.
		activity.onPresetDownloaded(pushData);
	}

}
