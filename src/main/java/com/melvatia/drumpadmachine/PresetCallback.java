/*
 * Applies the server's wallet response and then refreshes the coin text; on failure it calls
 * showLoginCoins.
 */
package com.melvatia.drumpadmachine;

class PresetCallback extends ServerCallback {

	final MainActivity activity;

	PresetCallback(MainActivity a) {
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
