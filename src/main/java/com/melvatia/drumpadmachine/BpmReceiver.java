/*
 * Forwards a tempo carried by a broadcast to the activity.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BpmReceiver extends BroadcastReceiver {

	final MainActivity activity;

	BpmReceiver(MainActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// A broadcast without a BPM extra sets the tempo to 120.
		activity.setBpm(intent.getIntExtra("BPM", 120));
	}

}
