/*
 * Performs the same step as TickHandler, but is driven by reposting activity.tickRunnable on
 * uiHandler.
 */
package com.melvatia.drumpadmachine;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvatia.drumpadmachine.ui.Pad;

class TickRunnable implements Runnable {

	final MainActivity activity;

	TickRunnable(MainActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		// Posting before the work means the time spent triggering pads does not lengthen the
		// interval between steps.
		activity.uiHandler.postDelayed(activity.tickRunnable,
				activity.stepDurationMs);
		for (int i = 0; i < activity.loopingPads.size(); i++) {
			Pad pad = activity.loopingPads.get(i);
			pad.triggerStep(activity.curTick);
		}

		Intent intent = new Intent("new-tick");
		intent.putExtra("tickNum", activity.curTick);
		LocalBroadcastManager.getInstance(activity
				.getApplicationContext()).sendBroadcast(intent);

		// The broadcast has already carried the old tick; after 31 the counter wraps to 0.
		if (++activity.curTick >= 32)
			activity.curTick = 0;
	}

}
