/*
 * Handles a Tapsense response for one TapsenseBanner. It records the tracking urls, then either
 * builds a 320x50 MRAIDView from the html or reports a load failure.
 */
package com.appodeal.ads.banner;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.networks.TapsenseRequest;
import com.appodeal.ads.networks.TapsenseResponse;

import org.nexage.sourcekit.mraid.MRAIDView;

class TapsenseBannerListener implements TapsenseRequest.Listener {
    final TapsenseBanner owner;

    TapsenseBannerListener(TapsenseBanner tapsenseBanner) {
        this.owner = tapsenseBanner;
    }

    @Override
    public void onLoaded(TapsenseResponse response, int placement, int index) {
        try {
            // The urls are stored before the html check, so they are replaced even when this load
            // then fails.
            this.owner.impressionUrl = response.impressionUrl;
            this.owner.clickUrl = response.clickUrl;
            if (response.html != null) {
                BannerMraidListener listener = new BannerMraidListener(TapsenseBanner.network, placement, index);
                this.owner.mraidView = new MRAIDView(Appodeal.context, null, response.html, null, listener, listener, 320, 50);
                // Returning here skips the failure callback below, so that callback is reached
                // only when no html arrived.
                return;
            }
            BannerCallbacks.onFailedToLoad(placement, index, TapsenseBanner.network);
        } catch (Exception e) {
            // Any exception, including one from MRAIDView construction, is logged and turned into
            // a load failure.
            Appodeal.logException(e);
            BannerCallbacks.onFailedToLoad(placement, index, TapsenseBanner.network);
        }
    }

    @Override
    public void onFailed(int placement, int index) {
        BannerCallbacks.onFailedToLoad(placement, index, TapsenseBanner.network);
    }
}
