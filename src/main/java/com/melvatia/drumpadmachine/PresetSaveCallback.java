/*
 * Applies the server's wallet response and refreshes the coin text; on failure it calls
 * showLoginCoins.
 */
package com.melvatia.drumpadmachine;

class PresetSaveCallback extends ServerCallback {

	final MainActivity activity;

	PresetSaveCallback(MainActivity a) {
		activity = a;
	}

	@Override
	public void onResponse(String response) {
		MainActivity.applyWalletResponse(response, activity);
		activity.updateCoinsText();
	}

	@Override
	public void onFailure() {
		MainActivity.showLoginCoins(activity);
	}

}
