/*
 * Syncs purchases with CoinWallet when a broadcast arrives, passing along the broadcast's isFixing
 * flag (false when absent).
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

class WeakActivityReceiver extends BroadcastReceiver {

	/**
	 * A weak reference, so the receiver does not keep the activity alive; once the activity is
	 * collected, broadcasts are ignored.
	 */
	WeakReference<Activity> activityRef;

	public WeakActivityReceiver(Activity a) {
		activityRef = new WeakReference<Activity>(a);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (activityRef.get() != null)
			CoinWallet.syncPurchases(intent
					.getBooleanExtra("isFixing", false), activityRef.get());
	}

}
