// Stand-in for the in-app billing service, which can't be had here. Nothing is ever bought: a buy
// request answers 3 (billing unavailable) with no buy screen, and consuming answers 8 (not owned).
package com.inapp.billing.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public class BillingService {
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_NOT_OWNED = 8;

    public static BillingService asInterface(IBinder binder) {
        return new BillingService();
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return answer;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        return ITEM_NOT_OWNED;
    }
}
