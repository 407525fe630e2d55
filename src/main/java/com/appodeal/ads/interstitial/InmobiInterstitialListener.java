/*
 * Builds the InMobi MRAIDInterstitial from the returned html, using the width and height stored by
 * the owner's load, or reports a load failure.
 */
package com.appodeal.ads.interstitial;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.networks.InmobiRequest;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;

class InmobiInterstitialListener implements InmobiRequest.Listener {
    final InmobiInterstitial owner;

    InmobiInterstitialListener(InmobiInterstitial inmobiInterstitial) {
        this.owner = inmobiInterstitial;
    }

    @Override
    public void onLoaded(String html, int placement, int index) {
        InterstitialMraidListener listener = new InterstitialMraidListener(InmobiInterstitial.network, placement, index);
        // The dimensions are read from the owner at this point, so they are the ones set by the
        // most recent load call.
        this.owner.mraidInterstitial = new MRAIDInterstitial(Appodeal.context, null, html, null, this.owner.width, this.owner.height, listener, listener);
    }

    @Override
    public void onFailed(int placement, int index) {
        InterstitialCallbacks.onFailedToLoad(placement, index, InmobiInterstitial.network);
    }
}
