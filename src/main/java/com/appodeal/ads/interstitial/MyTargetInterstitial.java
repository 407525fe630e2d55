/*
 * Wraps myTarget's InterstitialAd as an interstitial network. getNetwork builds the shared network
 * once, with an adapter only when the SDK's class is present. load makes an ad for the placement's
 * slot and starts loading it, and show displays it and reports it shown.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.InterstitialAdapter;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.InterstitialNetwork;

import org.json.JSONException;

import ru.mail.android.mytarget.ads.InterstitialAd;

/**
 * Interstitial adapter for myTarget's SDK, whose ad of the config's "slot_id" shows itself.
 */
public class MyTargetInterstitial extends InterstitialAdapter {
    /**
     * Created on the first getNetwork call and handed to each load's listener, so getNetwork must
     * run before load.
     */
    static InterstitialNetwork network;
    InterstitialAd interstitialAd;

    public static InterstitialNetwork getNetwork() {
        if (network == null) {
            MyTargetInterstitial adapter = AdUtils.classesExist(getRequiredClasses()) ? new MyTargetInterstitial() : null;
            network = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), adapter);
        }
        return network;
    }

    public static String getNetworkName() {
        return "mytarget";
    }

    public static String[] getOptionalClasses() {
        return new String[0];
    }

    public static String[] getRequiredClasses() {
        return new String[]{"ru.mail.android.mytarget.ads.InterstitialAd"};
    }

    /**
     * getInt throws JSONException when the placement's network config has no integer slot_id;
     * interstitialAd is then left as it was.
     */
    @Override
    public void load(Activity activity, int placement, int index) throws JSONException {
        interstitialAd = new InterstitialAd(InterstitialManager.requests.get(placement).networkConfig.getInt("slot_id"), activity);
        interstitialAd.setListener(new MyTargetAdListener(network, placement, index));
        interstitialAd.load();
    }

    /**
     * Relies on load having set interstitialAd; onShown is reported right after asking the SDK to
     * show.
     */
    @Override
    public void show(Activity activity, int placement) {
        interstitialAd.show();
        InterstitialCallbacks.onShown(placement, network);
    }
}
