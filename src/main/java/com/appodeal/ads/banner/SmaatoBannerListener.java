/*
 * Receives the Smaato request result for one SmaatoBanner. On success it builds a 320x50 MRAIDView
 * from the returned markup and stores it on the owner. On failure it reports onFailedToLoad for
 * the placement and index.
 */
package com.appodeal.ads.banner;

import android.util.Pair;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.networks.SmaatoRequest;
import com.appodeal.ads.networks.SmaatoSession;

import org.nexage.sourcekit.mraid.MRAIDView;

class SmaatoBannerListener implements SmaatoRequest.Listener {
    final SmaatoBanner owner;

    SmaatoBannerListener(SmaatoBanner smaatoBanner) {
        this.owner = smaatoBanner;
    }

    @Override
    public void onLoaded(Pair pair, int placement, int index) {
        try {
            // the first token handed out by the server is kept for later requests
            if (SmaatoSession.token == null && pair.second != null) {
                SmaatoSession.token = (String) pair.second;
            }
            BannerMraidListener listener = new BannerMraidListener(SmaatoBanner.network, placement, index);
            // pair.first must be the markup String; a ClassCastException or an error in the
            // MRAIDView constructor falls into the catch and becomes a load failure. The same
            // BannerMraidListener fills both listener parameters.
            this.owner.mraidView = new MRAIDView(Appodeal.context, null, (String) pair.first, null, listener, listener, 320, 50);
        } catch (Exception e) {
            Appodeal.logException(e);
            BannerCallbacks.onFailedToLoad(placement, index, SmaatoBanner.network);
        }
    }

    @Override
    public void onFailed(int placement, int index) {
        BannerCallbacks.onFailedToLoad(placement, index, SmaatoBanner.network);
    }
}
