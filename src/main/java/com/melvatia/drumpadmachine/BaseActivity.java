/*
 * Common activity setup: volume keys adjust the music stream, and from API 12 on, touching outside
 * the window no longer finishes the activity.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			setFinishOnTouchOutside(false);
	}
}
