/*
 * Applies the wallet response and refreshes the coin text, but does nothing on failure.
 */
package com.melvatia.drumpadmachine;

class SilentPresetCallback extends ServerCallback {

	final MainActivity activity;

	SilentPresetCallback(MainActivity a) {
		activity = a;
	}

	@Override
	void onResponse(String response) {
		MainActivity.applyWalletResponse(response, activity);
		activity.updateCoinsText();
	}

	@Override
	void onFailure() {
	}

}
