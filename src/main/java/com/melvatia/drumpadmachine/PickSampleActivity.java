package com.melvatia.drumpadmachine;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lists the dev samples folder (menu type 8) and returns the picked file for extra "padNum".
 */
public class PickSampleActivity extends InnerScreenActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which reads "type" from the intent.
		getIntent().putExtra("type", (byte) 8);
		super.onCreate(savedInstanceState);
	}

	void selectSample(String path) {
		Intent data = new Intent();
		// -1 when the caller sent no padNum.
		data.putExtra("padNum", getIntent().getIntExtra("padNum", -1));
		data.putExtra("samplePath", path);
		setResult(RESULT_OK, data);
		finish();
	}
}
