/*
 * Calls consumePurchase on the shared billing service with the package name and the stored token,
 * then posts the returned code to the handler as the message's what value.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

final class PurchaseQueryTask implements Runnable {

	final Context context;
	final String productType;
	final Handler resultHandler;

	PurchaseQueryTask(Context c, String tp, Handler h) {
		context = c;
		productType = tp;
		resultHandler = h;
	}

	@Override
	public void run() {
		try {
			int result = PurchaseHelper.billingService.consumePurchase(3, context
					.getPackageName(), productType);
			resultHandler.sendEmptyMessage(result);
		} catch (RemoteException e) {
			// A remote failure posts -1, which ServiceResultHandler treats as an error.
			resultHandler.sendEmptyMessage(-1);
		}
	}

}
