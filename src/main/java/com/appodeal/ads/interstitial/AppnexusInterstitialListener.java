/*
 * Turns an AppNexus response into an MRAIDInterstitial on the owning adapter, or reports a load
 * failure.
 */
package com.appodeal.ads.interstitial;

import android.util.Pair;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.networks.AppnexusRequest;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;

class AppnexusInterstitialListener implements AppnexusRequest.Listener {
    final AppnexusInterstitial owner;

    AppnexusInterstitialListener(AppnexusInterstitial appnexusInterstitial) {
        this.owner = appnexusInterstitial;
    }

    @Override
    public void onLoaded(Pair pair, int placement, int index) {
        // One listener object fills both MRAID listener parameters; this method has no exception
        // handling, so a bad pair shape propagates to its caller.
        InterstitialMraidListener listener = new InterstitialMraidListener(AppnexusInterstitial.network, placement, index);
        // pair.second holds the bid's width and height; casts throw on other shapes.
        this.owner.mraidInterstitial = new MRAIDInterstitial(Appodeal.context, null, (String) pair.first, null, (Integer) ((Pair) pair.second).first, (Integer) ((Pair) pair.second).second, listener, listener);
    }

    @Override
    public void onFailed(int placement, int index) {
        InterstitialCallbacks.onFailedToLoad(placement, index, AppnexusInterstitial.network);
    }
}
