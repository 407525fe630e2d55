/*
 * Runs one sequencer step per message on the looper thread. It triggers every looping pad at the
 * current tick, broadcasts the tick locally as new-tick, and advances the tick.
 */
package com.melvatia.drumpadmachine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.melvatia.drumpadmachine.ui.Pad;

class TickHandler extends Handler {

	final TickLooperRunnable looper;

	TickHandler(TickLooperRunnable looper) {
		this.looper = looper;
	}

	@Override
	public void handleMessage(Message msg) {
		// Rescheduling first means the time spent triggering pads does not add to the interval
		// between steps.
		sendEmptyMessageDelayed(0, looper.activity.stepDurationMs);
		for (int i = 0; i < looper.activity.loopingPads.size(); i++) {
			Pad pad = looper.activity.loopingPads.get(i);
			pad.triggerStep(looper.activity.curTick);
		}

		Intent intent = new Intent("new-tick");
		// The broadcast carries the tick before the increment below, so listeners see 0 to 31.
		intent.putExtra("tickNum", looper.activity.curTick);
		LocalBroadcastManager.getInstance(looper.activity.getApplicationContext()).sendBroadcast(
				intent);

		// After 31 the counter reaches 32 and wraps to 0.
		if (++looper.activity.curTick >= 32)
			looper.activity.curTick = 0;
	}

}
