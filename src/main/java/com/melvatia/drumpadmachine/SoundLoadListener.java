/*
 * Reacts when SoundPool finishes loading a sample. If the status is 0 (success) and the current
 * preset is ready and not busy, it starts a SoundLoadRunnable for that sample on a new thread.
 */
package com.melvatia.drumpadmachine;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

	final MainActivity activity;

	SoundLoadListener(MainActivity a) {
		activity = a;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, final int sampleId,
			final int status) {
		if (!MainActivity.currentPreset.isBusy()
				&& MainActivity.currentPreset.isReady() && status == 0)
			new Thread(new SoundLoadRunnable(this, sampleId)).start();
	}

}
