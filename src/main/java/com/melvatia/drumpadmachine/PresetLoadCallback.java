/*
 * After the server answers, applies the wallet data and, if a pad number is pending, loads the
 * preset JSON stored under that number. A failure calls showLoginCoins.
 */
package com.melvatia.drumpadmachine;

import org.json.JSONException;

class PresetLoadCallback extends ServerCallback {

	final MainActivity activity;

	PresetLoadCallback(MainActivity a) {
		activity = a;
	}

	@Override
	void onFailure() {
		MainActivity.showLoginCoins(activity);
	}

	@Override
	void onResponse(String response) {
		MainActivity.applyWalletResponse(response, activity);
		// -1 marks that no pad is pending.
		if (activity.pendingPadNum != -1)
			try {
				activity.loadPresetFromJson(AppUtils.loadPresetJson(
						activity, Integer
								.toString(activity.pendingPadNum)));
			} catch (JSONException e) {
				// Only a parse failure clears the pending number; a successful load leaves it set.
				activity.pendingPadNum = -1;
			}
	}

}
