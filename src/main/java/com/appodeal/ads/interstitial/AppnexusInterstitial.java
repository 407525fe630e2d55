/*
 * Adapts an AppNexus MRAID interstitial to the interstitial pipeline. load clears
 * mraidInterstitial and starts an AppnexusRequest whose listener fills it in. show launches the
 * shared interstitial activity, which calls back into showInActivity to display the ad and report
 * it shown. The activity passed there is kept for getActivity.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.ActivityHelper;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAdapter;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.InterstitialNetwork;
import com.appodeal.ads.networks.AppnexusRequest;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class AppnexusInterstitial extends InterstitialAdapter {
    private InterstitialActivity activity;
    static InterstitialNetwork network;
    MRAIDInterstitial mraidInterstitial;

    public static InterstitialNetwork getNetwork() {
        // Lazy and unsynchronized; if the MRAID class is missing, the network is built with a null
        // adapter.
        if (network == null) {
            AppnexusInterstitial appnexusInterstitial = null;
            if (AdUtils.classesExist(getRequiredClasses())) {
                appnexusInterstitial = new AppnexusInterstitial();
            }
            network = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), appnexusInterstitial);
        }
        return network;
    }

    public static String getNetworkName() {
        return "appnexus";
    }

    public static String[] getOptionalClasses() {
        return new String[0];
    }

    public static String[] getRequiredClasses() {
        return new String[]{"org.nexage.sourcekit.mraid.MRAIDInterstitial"};
    }

    @Override
    public void show(Activity activity, int placement) {
        AdUtils.startInterstitialActivity(activity, network, placement);
    }

    @Override
    public void load(Activity activity, int placement, int index) throws JSONException {
        // Cleared first so that an ad from an earlier load is not kept while this request is
        // pending or after it fails.
        this.mraidInterstitial = null;
        new AppnexusRequest(activity, new AppnexusInterstitialListener(this), placement, index, InterstitialManager.requests.get(placement).networkConfig.getString("url"));
    }

    @Override
    public void showInActivity(InterstitialActivity interstitialActivity, int placement) {
        this.activity = interstitialActivity;
        ActivityHelper.prepare(interstitialActivity);
        // Precondition: a load must have succeeded, because mraidInterstitial is dereferenced here
        // without a null check.
        this.mraidInterstitial.show(interstitialActivity);
        // onShown is reported directly after show returns, not from an MRAID callback.
        InterstitialCallbacks.onShown(placement, network);
    }

    @Override
    public InterstitialActivity getActivity() {
        return this.activity;
    }
}
