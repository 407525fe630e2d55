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
    public void onLoaded(String str, int i, int i2) {
        InterstitialMraidListener listener = new InterstitialMraidListener(InmobiInterstitial.network, i, i2);
        // Uses the width and height stored by the latest load, so a newer load overwrites them.
        this.owner.mraidInterstitial = new MRAIDInterstitial(Appodeal.context, null, str, null, this.owner.width, this.owner.height, listener, listener);
    }

    @Override
    public void onFailed(int i, int i2) {
        InterstitialCallbacks.onFailedToLoad(i, i2, InmobiInterstitial.network);
    }
}
