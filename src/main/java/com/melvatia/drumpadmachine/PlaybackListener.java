/*
 * Holds the activity as a PlayerCallback and defines no methods of its own.
 */
package com.melvatia.drumpadmachine;

class PlaybackListener implements PlayerCallback {

	final MainActivity activity;

	PlaybackListener(MainActivity a) {
		activity = a;
	}

}
