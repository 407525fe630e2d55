/*
 * Turns a consume result code into a listener call on the handler's thread. 0 means success; any
 * other value, including -1, is reported as an error carrying that code. A null listener drops
 * both.
 */
package com.melvatia.drumpadmachine;

import android.os.Handler;
import android.os.Message;

import com.melvatia.billing.ConsumeListener;

final class ServiceResultHandler extends Handler {

	final ConsumeListener listener;

	ServiceResultHandler(ConsumeListener l) {
		listener = l;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (listener != null)
				listener.onSuccess();
		} else {
			if (listener != null)
				listener.onError(msg.what);
		}
	}

}
