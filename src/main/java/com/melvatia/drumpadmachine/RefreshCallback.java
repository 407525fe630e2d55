/*
 * Applies the presets config when a download finishes, whatever its result code.
 */
package com.melvatia.drumpadmachine;

class RefreshCallback implements DownloadListener {

	final MainActivity activity;

	RefreshCallback(MainActivity a) {
		activity = a;
	}

	@Override
	public void onDownloadFinished(int code) {
		AppUtils.applyPresetsConfig(activity);
	}

}
