/*
 * Hides the loading dialog and the splash screen when it receives message 1; every other message
 * code is ignored.
 */
package com.melvatia.drumpadmachine;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DialogDismissHandler extends Handler {

	final MainActivity activity;

	DialogDismissHandler(MainActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (MainActivity.loadingDialog != null) {
				MainActivity.loadingDialog.dismiss();
				// Clearing the shared field makes a repeated message skip the dismiss.
				MainActivity.loadingDialog = null;
			}
			// The splash screen is only hidden if it is still visible.
			if (MainActivity.splashScreen.getVisibility() == View.VISIBLE)
				MainActivity.splashScreen.setVisibility(View.INVISIBLE);
		}
	}

}
