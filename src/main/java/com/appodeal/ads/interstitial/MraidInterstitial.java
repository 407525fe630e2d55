/*
 * Shows an interstitial whose MRAID markup and size come straight from the placement config, so no
 * network request is made. load builds mraidInterstitial immediately. show launches the
 * interstitial activity, which calls showInActivity to display the ad and report it shown.
 * getClickListener supplies a MraidInterstitialListener that works on the activity stored in
 * showInActivity.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.ActivityHelper;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.ClickRequest;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAdapter;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.InterstitialNetwork;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class MraidInterstitial extends InterstitialAdapter {
    private static InterstitialNetwork network;
    /**
     * Package-private so that MraidInterstitialListener can hide and finish it; it is set in
     * showInActivity.
     */
    InterstitialActivity activity;
    private MRAIDInterstitial mraidInterstitial;

    public static InterstitialNetwork getNetwork() {
        if (network == null) {
            MraidInterstitial mraidInterstitial = null;
            if (AdUtils.classesExist(getRequiredClasses())) {
                mraidInterstitial = new MraidInterstitial();
            }
            network = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), mraidInterstitial);
        }
        return network;
    }

    public static String getNetworkName() {
        return "mraid";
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
        // Width and height are stored as strings and parsed with Integer.parseInt, so "320" works
        // while a non-numeric value throws NumberFormatException; missing keys throw
        // JSONException.
        String html = InterstitialManager.requests.get(placement).networkConfig.getString("html");
        InterstitialMraidListener listener = new InterstitialMraidListener(network, placement, index);
        // Built with the calling Activity as its context, and this method reports no load result
        // itself.
        this.mraidInterstitial = new MRAIDInterstitial(activity, null, html, null, Integer.parseInt(InterstitialManager.requests.get(placement).networkConfig.getString("width")), Integer.parseInt(InterstitialManager.requests.get(placement).networkConfig.getString("height")), listener, listener);
    }

    @Override
    public ClickRequest.Listener getClickListener() {
        // A new listener on each call, all bound to this adapter and therefore to its current
        // activity.
        return new MraidInterstitialListener(this);
    }

    @Override
    public boolean loadsWithoutRequest() {
        // Returns true because load builds the ad from config alone.
        return true;
    }

    @Override
    public void showInActivity(InterstitialActivity interstitialActivity, int placement) {
        this.activity = interstitialActivity;
        ActivityHelper.prepare(interstitialActivity);
        // If load never built the ad, nothing is shown and onShown is not reported.
        if (this.mraidInterstitial != null) {
            this.mraidInterstitial.show(interstitialActivity);
            InterstitialCallbacks.onShown(placement, network);
        }
    }

    @Override
    public InterstitialActivity getActivity() {
        return this.activity;
    }
}
