/*
 * Calls the activity's reloadPresetSamples on whatever thread or handler runs it.
 */
package com.melvatia.drumpadmachine;

class ReloadRunnable implements Runnable {

	final MainActivity activity;

	ReloadRunnable(MainActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.reloadPresetSamples();
	}

}
