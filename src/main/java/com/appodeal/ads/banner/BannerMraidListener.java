/*
 * Turns an MRAID banner view's events into BannerCallbacks reports for one network, placement and
 * index. A finished load becomes onLoaded, and a link opened in the browser becomes a click that
 * carries that url.
 */
package com.appodeal.ads.banner;

import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerNetwork;

import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;

/**
 * Reports a banner's MRAID view loaded, and a link it opens as a click.
 */
class BannerMraidListener implements MRAIDViewListener, MRAIDNativeFeatureListener {
    private final BannerNetwork network;
    private final int placement;
    private final int index;

    BannerMraidListener(BannerNetwork network, int placement, int index) {
        this.network = network;
        this.placement = placement;
        this.index = index;
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        BannerCallbacks.onLoaded(placement, index, network);
    }

    /**
     * The click report carries the opened url itself, and no index.
     */
    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        BannerCallbacks.onClicked(placement, network, url);
    }
}
