/*
 * Reports the result of sending a purchase to the wallet. Success shows a toast. A failure with a
 * code of 1000 or less queues the purchase data and signature in the private prefs under
 * unsaved_purchases, asks CoinWallet to sync, and shows an error dialog.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.music.dashicrt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseCallback implements PurchaseListener {

	final Application application;
	final Activity activity;
	final String purchaseData, dataSignature;

	PurchaseCallback(Application app, Activity a, String pd, String ds) {
		application = app;
		activity = a;
		purchaseData = pd;
		dataSignature = ds;
	}

	@Override
	public void onSuccess() {
		Toast.makeText(application, R.string.coins_purchased, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onFailure(int code) {
		// Codes above 1000 are ignored here.
		if (code <= 1000) {
			SharedPreferences pref = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			String val = pref.contains("unsaved_purchases") ? pref.getString(
					"unsaved_purchases", null) : null;
			JSONArray purchases = null;
			// A missing key and a stored string that fails to parse both start a fresh array, so
			// an unreadable queue is replaced rather than extended.
			if (val == null)
				purchases = new JSONArray();
			else
				try {
					purchases = new JSONArray(val);
				} catch (JSONException e1) {
					purchases = new JSONArray();
				}
			JSONObject purchase = new JSONObject();
			try {
				purchase.put("purchaseData", purchaseData);
				purchase.put("dataSignature", dataSignature);
				// Example: a stored array with one entry holds two entries after this put.
				purchases.put(purchase);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("unsaved_purchases", purchases.toString());
				edit.apply();
			} catch (JSONException e) {
			}
			// The sync and the dialog run even if saving to the queue failed.
			CoinWallet.syncPurchases(true, activity);
			AppUtils.showDialog(application, R.string.error,
					R.string.error_during_request_will_sync_later, -1,
					R.string.ok, -1, false, -1);
		}
	}

}
