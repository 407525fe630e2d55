/*
 * Writes the header for a loaded sample's path and then drops the path, looked up by sound id.
 */
package com.melvatia.drumpadmachine;

class SoundLoadRunnable implements Runnable {

	final SoundLoadListener listener;
	final int soundId;

	SoundLoadRunnable(SoundLoadListener l, int soundId) {
		listener = l;
		this.soundId = soundId;
	}

	@Override
	public void run() {
		String val = MainActivity.loadedSamplePaths.get(soundId);
		if (val != null) {
			MainActivity.writeDpmHeader(val);
			// Removing the entry means a repeated load event for the same id does nothing.
			MainActivity.loadedSamplePaths.remove(Integer.valueOf(soundId));
		}
	}

}
