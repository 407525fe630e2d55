/*
 * Applies a sequencer cell toggle from a broadcast to the pad it names. It then keeps or releases
 * the screen-on flag, based on how many pads are looping and how many sequencers are open.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.melvatia.drumpadmachine.ui.Pad;

class PadCheckedReceiver extends BroadcastReceiver {

	final MainActivity activity;

	PadCheckedReceiver(MainActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		int padNum = intent.getIntExtra("padNum", -1);
		// -1 is the default for a missing padNum, so broadcasts without a padNum are ignored.
		if (padNum != -1) {
			Pad p = MainActivity.pads.get(padNum);
			boolean chk = intent.getBooleanExtra("checked", false);
			p.setStep(intent.getIntExtra("patternCell", 0), chk);

			if (chk) {
				// Example: with 3 looping pads and 2 open sequencers, 3 - 1 == 2 holds and the
				// screen is kept on.
				if (activity.loopingPads.size() - 1 == activity.openSequencers)
					activity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				// Clearing the flag also requires the pad's pattern to be empty after this change.
				if (activity.loopingPads.size() - 1 == activity.openSequencers
						&& p.isPatternEmpty())
					activity.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

}
