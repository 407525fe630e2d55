/*
 * Handles the billing flow's result intent. It checks the purchase's payload against the expected
 * one, consumes the purchase through the bound billing service on a worker thread, and sends the
 * purchase to CoinWallet. The static billingService and serviceConnection are shared by all
 * callers. billingService must be set before a query thread runs.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.widget.Toast;

import com.melvatia.billing.ConsumeListener;
import com.inapp.billing.service.BillingService;
import com.music.dashicrt.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseHelper {

	static BillingService billingService;
	static ServiceConnection serviceConnection;

	static void queryPurchaseAsync(Context context, String token, ConsumeListener callback) {
		// OFF MAIN THREAD!!!
		Handler handler = new ServiceResultHandler(callback);
		new Thread(new PurchaseQueryTask(context, token, handler)).start();
	}

	static void unbindBillingService(Context context) {
		if (billingService != null) {
			try {
				// unbindService throws IllegalArgumentException when the connection is not bound,
				// and that case is ignored.
				context.unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	static void handlePurchaseResponse(Intent data, Activity activity) {
		Application app = activity.getApplication();
		// A missing RESPONSE_CODE reads as 0 and takes the success path.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		if (responseCode == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"), dataSignature = data
					.getStringExtra("INAPP_DATA_SIGNATURE");
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(purchaseData);
				// optString does not throw when developerPayload is absent. A missing productId or
				// purchaseToken throws instead and leads to the contact-us dialog.
				String productId = dataJson.getString("productId"), devPayload = dataJson
						.optString("developerPayload");
				final String purchaseToken = dataJson
						.getString("purchaseToken");
				if (devPayload.equals(AppUtils.getDeveloperPayload(productId))) {
					// The consume call gets a null listener, so its result is dropped.
					queryPurchaseAsync(app, purchaseToken, null);
					// Every product other than the 100-coins one counts as forFixConsumable, which
					// disables ads before the purchase is sent.
					boolean forFixConsumable = !productId
							.equals("drumpadmachine.get100coins");
					if (forFixConsumable)
						MainActivity.disableAds(activity);
					CoinWallet.sendPurchase(activity, purchaseData,
							dataSignature, forFixConsumable, true,
							new PurchaseCallback(app, activity, purchaseData,
									dataSignature));
				} else
					Toast.makeText(app, R.string.security_error,
							Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				AppUtils.showDialog(app, R.string.error,
						R.string.cannot_process_purchase_contact_us, -1,
						R.string.ok, -1, false, -1);
			}
		} else {
			// billing error codes
			switch (responseCode) {
			// Codes 2 to 7 show a dialog; any other nonzero code, such as 1, fails silently.
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				AppUtils.showDialog(app, R.string.error,
						R.string.cannot_process_purchase, -1, R.string.ok, -1,
						false, -1);
				break;
			default:
				break;
			}
		}
	}

}
