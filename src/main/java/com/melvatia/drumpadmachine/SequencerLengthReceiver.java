/*
 * Applies a new sequencer length from a broadcast to the pad it names. While the sequencer thread
 * exists, it also updates the screen-on flag.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.melvatia.drumpadmachine.ui.Pad;

class SequencerLengthReceiver extends BroadcastReceiver {

	final MainActivity activity;

	SequencerLengthReceiver(MainActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		int padNum = intent.getIntExtra("padNum", -1);
		byte newLength = intent.getByteExtra("seqLength", (byte) 0);
		// -1 and 0 are the defaults for missing extras, so a broadcast missing either value is
		// skipped.
		if (padNum != -1 && newLength != 0) {
			Pad p = MainActivity.pads.get(padNum);
			p.setSequencerLength(newLength);

			if (activity.sequencerThread != null) {
				// A pad that still has steps keeps the screen on.
				if (!p.isPatternEmpty())
					activity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else {
					// An empty pad clears the flag only when the number of looping pads minus one
					// equals the number of open sequencers.
					if (activity.loopingPads.size() - 1 == activity.openSequencers)
						activity.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					else
						activity.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}

}
