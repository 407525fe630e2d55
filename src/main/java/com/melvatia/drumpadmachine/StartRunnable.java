/*
 * Unloads the old samples before loading the pads' samples, then sends message 1 to report that
 * loading is done.
 */
package com.melvatia.drumpadmachine;

class StartRunnable implements Runnable {

	final MainActivity activity;

	StartRunnable(MainActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		MainActivity.unloadSamples();
		activity.loadPadSamples();
		activity.uiUpdateHandler.sendEmptyMessage(1);
	}

}
