/*
 * Turns an MRAID interstitial's events into InterstitialCallbacks reports for one network,
 * placement and index. Load and hide map to onLoaded and onClosed, and a link opened in the
 * browser counts as a click.
 */
package com.appodeal.ads.interstitial;

import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.InterstitialNetwork;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;
import org.nexage.sourcekit.mraid.MRAIDInterstitialListener;
import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;

/**
 * Reports an MRAID interstitial loaded and closed, and a link it opens as a click.
 */
class InterstitialMraidListener implements MRAIDInterstitialListener, MRAIDNativeFeatureListener {
    private final InterstitialNetwork network;
    private final int placement;
    private final int index;

    InterstitialMraidListener(InterstitialNetwork network, int placement, int index) {
        this.network = network;
        this.placement = placement;
        this.index = index;
    }

    @Override
    public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
        InterstitialCallbacks.onLoaded(placement, index, network);
    }

    /**
     * Left empty, so showing the interstitial reports nothing through this listener.
     */
    @Override
    public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
    }

    @Override
    public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
        InterstitialCallbacks.onClosed(placement, network);
    }

    /**
     * The url is stored for the placement through InterstitialManager before onClicked, which is
     * given no url of its own.
     */
    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        InterstitialManager.setClickUrl(placement, url);
        InterstitialCallbacks.onClicked(placement, network);
    }
}
