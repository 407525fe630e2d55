/*
 * Adapts an InMobi interstitial built from MRAID markup. load reads the id, ip, size, width,
 * height and user_data from the placement config, keeps width and height on the adapter, and
 * starts an InmobiRequest. Its listener later builds mraidInterstitial with those stored
 * dimensions. show launches the interstitial activity, which calls showInActivity to display the
 * ad.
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
import com.appodeal.ads.networks.InmobiRequest;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class InmobiInterstitial extends InterstitialAdapter {
    private InterstitialActivity activity;
    static InterstitialNetwork network;
    MRAIDInterstitial mraidInterstitial;
    /**
     * Set by load before the request starts and read by the listener when the markup arrives.
     */
    int width;
    int height;

    public static InterstitialNetwork getNetwork() {
        // Lazy and unsynchronized; if the MRAID class is missing, the network is built with a null
        // adapter.
        if (network == null) {
            InmobiInterstitial inmobiInterstitial = null;
            if (AdUtils.classesExist(getRequiredClasses())) {
                inmobiInterstitial = new InmobiInterstitial();
            }
            network = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), inmobiInterstitial);
        }
        return network;
    }

    public static String getNetworkName() {
        return "inmobi";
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
        // Cleared so that an earlier ad is not kept while this load is pending or after it fails.
        this.mraidInterstitial = null;
        // Each getString, getInt or getJSONObject call throws JSONException on a missing key,
        // which ends load before the request is made.
        String inmobiId = InterstitialManager.requests.get(placement).networkConfig.getString("inmobi_id");
        String ip = InterstitialManager.requests.get(placement).networkConfig.getString("ip");
        // size is only passed on to the request, while width and height are kept for building the
        // ad.
        int size = InterstitialManager.requests.get(placement).networkConfig.getInt("size");
        this.width = InterstitialManager.requests.get(placement).networkConfig.getInt("width");
        this.height = InterstitialManager.requests.get(placement).networkConfig.getInt("height");
        new InmobiRequest(activity, new InmobiInterstitialListener(this), placement, index, inmobiId, ip, size, InterstitialManager.requests.get(placement).networkConfig.getJSONObject("user_data"));
    }

    @Override
    public void showInActivity(InterstitialActivity interstitialActivity, int placement) {
        this.activity = interstitialActivity;
        ActivityHelper.prepare(interstitialActivity);
        // Precondition: a load must have succeeded, because mraidInterstitial is dereferenced here
        // without a null check.
        this.mraidInterstitial.show(interstitialActivity);
        InterstitialCallbacks.onShown(placement, network);
    }

    @Override
    public InterstitialActivity getActivity() {
        return this.activity;
    }
}
