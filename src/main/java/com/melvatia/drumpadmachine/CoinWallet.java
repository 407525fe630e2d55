package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvatia.wallet.WalletServer;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's coin wallet on the wallet server: sign-in, the coins and owned packs, and sending
 * purchases. Purchases the server didn't take are kept in the pref "unsaved_purchases" until it
 * does.
 */
final class CoinWallet {
	/**
	 * Only static helpers; never instantiated.
	 */
	private CoinWallet() {
	}

	static boolean isSignedIn() {
		return WalletServer.isSignedIn();
	}

	/** Loads the wallet (signing in first when asked to); the reply goes to callback. */
	static void loadCoins(Activity activity, boolean signIn, ServerCallback callback) {
		// signIn picks the "sign_in" request over "user_data"; neither request sends a body.
		WalletServer.request(signIn ? "sign_in" : "user_data", null, reply(callback));
	}

	/**
	 * Always asks for "user_data" and never signs in.
	 */
	static void loadCoins(ServerCallback callback, WeakReference<Activity> activity) {
		WalletServer.request("user_data", null, reply(callback));
	}

	/**
	 * Adapts a ServerCallback: the body is passed on as it is and the failure code is dropped.
	 */
	private static WalletServer.Callback reply(final ServerCallback callback) {
		return new WalletServer.Callback() {
			@Override
			public void onResponse(String body) {
				callback.onResponse(body);
			}

			@Override
			public void onFailure(int code) {
				callback.onFailure();
			}
		};
	}

	static void sendPurchase(Activity activity, String purchaseData, String dataSignature,
			boolean forFixConsumable, boolean notify, final PurchaseListener listener) {
		WalletServer.request("purchase", purchase(purchaseData, dataSignature), new WalletServer.Callback() {
			@Override
			public void onResponse(String body) {
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code) {
				listener.onFailure(code);
			}
		});
	}

	/**
	 * Request body for "purchase": {"purchaseData": ..., "dataSignature": ...}, or null if
	 * building the JSON fails.
	 */
	private static String purchase(String purchaseData, String dataSignature) {
		try {
			return new JSONObject().put("purchaseData", purchaseData).put("dataSignature", dataSignature).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** Sends the kept purchases again; each one the server takes is no longer kept. */
	static void syncPurchases(boolean isFixing, Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		JSONArray kept;
		try {
			// A missing pref reads as an empty list and a pref that isn't JSON returns at once;
			// either way nothing is sent.
			kept = new JSONArray(prefs.getString("unsaved_purchases", "[]"));
		} catch (JSONException e) {
			return;
		}
		for (int i = 0; i < kept.length(); i++) {
			final JSONObject purchase = kept.optJSONObject(i);
			// All requests go out together, not one after another, and each success removes only
			// its own entry.
			WalletServer.request("purchase", purchase.toString(), new WalletServer.Callback() {
				@Override
				public void onResponse(String body) {
					// Matched by its JSON text, so the kept entry must serialize the same way it
					// did when it was read.
					forget(prefs, purchase.toString());
				}

				// A rejected purchase stays kept for the next sync.
				@Override
				public void onFailure(int code) {
				}
			});
		}
	}

	/**
	 * Rereads the pref on every call, so replies arriving in any order each see the earlier
	 * removals.
	 */
	private static void forget(SharedPreferences prefs, String purchase) {
		try {
			JSONArray kept = new JSONArray(prefs.getString("unsaved_purchases", "[]"));
			JSONArray left = new JSONArray();
			for (int i = 0; i < kept.length(); i++) {
				// Every entry equal to purchase is dropped, duplicates included.
				if (!kept.getJSONObject(i).toString().equals(purchase)) {
					left.put(kept.getJSONObject(i));
				}
			}
			prefs.edit().putString("unsaved_purchases", left.toString()).apply();
		} catch (JSONException e) {
		}
	}

	static void flushPurchases(boolean notify, Activity activity) {
		syncPurchases(false, activity);
	}

	/** Back from the coin store: the wallet is loaded again. */
	static void handleResult(int resultCode, Activity activity, ServerCallback callback) {
		// resultCode isn't checked: the wallet reloads even when the store was left without
		// buying.
		loadCoins(activity, false, callback);
	}
}
