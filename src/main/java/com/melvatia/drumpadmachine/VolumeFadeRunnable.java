/*
 * Fades out the active SoundPool streams, running every 20 ms. Each stream is stopped once its
 * volume reaches zero, and every change is logged to the recorder if one exists.
 */
package com.melvatia.drumpadmachine;

import java.util.HashMap;

final class VolumeFadeRunnable implements Runnable {

	@Override
	public void run() {
		// The next run is posted first, so the removeCallbacks calls below cancel it and end the
		// loop.
		MainActivity.handler.postDelayed(MainActivity.streamFadeTask, 20);
		long now = System.currentTimeMillis();
		for (int i = 0; i < MainActivity.activeStreams.size(); i++) {
			HashMap<String, Object> stream = MainActivity.activeStreams.get(i);
			if (stream == null) {
				MainActivity.handler.removeCallbacks(MainActivity.streamFadeTask);
				break;
			}
			int streamId = (Integer) stream.get("id");
			// Each run lowers the volume by 1/6 (about 0.167), so a stream at 1.0 reaches zero
			// after about six runs, roughly 120 ms.
			float oldVolume = (Float) stream.get("vol"), newVolume = oldVolume
					- 1 / (60 * 0.1f);
			if (newVolume <= 0) {
				MainActivity.soundPool.stop(streamId);
				// The i-- stops the stream that shifts into slot i from being skipped.
				MainActivity.activeStreams.remove(i--);
				if (MainActivity.activeStreams.isEmpty())
					MainActivity.handler.removeCallbacks(MainActivity.streamFadeTask);
				if (MainActivity.recorder != null)
					MainActivity.recorder.addVolumeEvent(streamId, now, 0);
			} else {
				MainActivity.soundPool.setVolume(streamId, newVolume,
						newVolume);
				stream.put("vol", newVolume);
				if (MainActivity.recorder != null)
					MainActivity.recorder.addVolumeEvent(streamId, now, newVolume);
			}
		}
	}

}
