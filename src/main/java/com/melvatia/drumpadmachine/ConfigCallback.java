package com.melvatia.drumpadmachine;

import org.json.JSONObject;

class ConfigCallback implements DownloadListener {

	final MainActivity activity;
	final JSONObject object;

	ConfigCallback(MainActivity a, JSONObject o) {
		activity = a;
		object = o;
	}

	@Override
	public void onDownloadFinished(int code) {
		activity.onPresetDownloaded(object);
	}

}
