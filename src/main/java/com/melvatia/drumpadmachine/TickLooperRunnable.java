/*
 * Sets up a looper thread, binds a TickHandler to it, and sends the first tick.
 */
package com.melvatia.drumpadmachine;

import android.os.Looper;

class TickLooperRunnable implements Runnable {

	final MainActivity activity;

	TickLooperRunnable(MainActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		// prepare must run before the handler is created on this thread; loop then blocks until
		// the looper quits.
		Looper.prepare();

		activity.sequencerHandler = new TickHandler(this);
		activity.sequencerHandler.sendEmptyMessage(0);

		Looper.loop();
	}

}
