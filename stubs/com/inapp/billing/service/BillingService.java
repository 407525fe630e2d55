// Stand-in for the in-app billing service, which can't be had here. Nothing is ever bought, so
// consuming any purchase answers 8 (item not owned).
package com.inapp.billing.service;

import android.os.RemoteException;

public class BillingService {
    public static final int ITEM_NOT_OWNED = 8;

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        return ITEM_NOT_OWNED;
    }
}
