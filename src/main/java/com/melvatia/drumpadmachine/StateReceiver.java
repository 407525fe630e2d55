/*
 * Refreshes the activity's marker for new presets on every broadcast it receives; the intent's
 * contents are not read.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StateReceiver extends BroadcastReceiver {

	final MainActivity activity;

	StateReceiver(MainActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		activity.updateNewPresetsMarker();
	}

}
