package com.melvatia.drumpadmachine;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The coin wallet's account. Its server and the sign-in it needs can't be had here: the user is
 * never signed in and every request fails.
 */
final class CoinWallet {
	private CoinWallet() {
	}

	static boolean isSignedIn() {
		return false;
	}

	/** Signs in when asked to, then loads the coins; here sign-in never succeeds. */
	static void loadCoins(Activity activity, boolean signIn, ServerCallback callback) {
		callback.onFailure();
	}

	static void loadCoins(ServerCallback callback, WeakReference<Activity> activity) {
		callback.onFailure();
	}

	/** The wallet can't be reached: code 1, which keeps the purchase to send later. */
	static void sendPurchase(Activity activity, String purchaseData, String dataSignature,
			boolean forFixConsumable, boolean notify, PurchaseListener listener) {
		listener.onFailure(1);
	}

	/** Sends the kept purchases; they stay kept while the wallet can't be reached. */
	static void syncPurchases(boolean isFixing, Activity activity) {
	}

	static void flushPurchases(boolean notify, Activity activity) {
	}

	static void handleResult(int resultCode, Activity activity, ServerCallback callback) {
		callback.onFailure();
	}
}
