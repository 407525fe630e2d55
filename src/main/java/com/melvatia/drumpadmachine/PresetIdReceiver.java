/*
 * Loads the preset whose id arrives in a broadcast.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PresetIdReceiver extends BroadcastReceiver {

	final MainActivity activity;

	PresetIdReceiver(MainActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String id = intent.getStringExtra("presetId");
		// A broadcast without a presetId extra does nothing.
		if (id != null)
			activity.loadPreset(id);
	}

}
