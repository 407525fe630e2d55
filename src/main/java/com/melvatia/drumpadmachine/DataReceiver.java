/*
 * Applies wallet data that arrives in a broadcast and refreshes the coin display.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DataReceiver extends BroadcastReceiver {

	final MainActivity activity;

	DataReceiver(MainActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		MainActivity.showCoinsIndicator(activity);
		// The text is updated only after the response from the data extra has been applied, so it
		// shows the new balance.
		MainActivity.applyWalletResponse(
				intent.getStringExtra("data"), activity);
		activity.updateCoinsText();
	}

}
