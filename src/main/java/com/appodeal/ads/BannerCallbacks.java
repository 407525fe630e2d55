package com.appodeal.ads;

import android.view.ViewGroup;

/**
 * What the banner networks report: a load's result, and a click on the shown banner.
 */
public class BannerCallbacks {
    /** The banner goes into the placement's container at the adapter's height, replacing the last. */
    public static void onLoaded(int placement, int index, BannerNetwork network) {
        BannerRequest request = BannerManager.requests.get(placement);
        // Stale results, or results with no container to show into, are ignored.
        if (request.index != index || request.container == null) {
            return;
        }
        if (request.shown != null) {
            // The earlier network frees its own view before the container is emptied.
            request.shown.adapter.destroyBannerView(request.shownView);
        }
        request.container.removeAllViews();
        ViewGroup view = network.adapter.getBannerView();
        request.container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                network.adapter.getHeight()));
        request.shown = network;
        request.shownView = view;
        network.adapter.onShow();
        network.adapter.onImpression(Appodeal.currentActivity, placement);
    }

    public static void onFailedToLoad(int placement, int index, BannerNetwork network) {
        // Only the current network's failure moves on, and BannerManager.load stops past the last
        // network.
        if (BannerManager.requests.get(placement).index == index) {
            BannerManager.load(Appodeal.currentActivity, index + 1, placement);
        }
    }

    public static void onClicked(int placement, BannerNetwork network, String url) {
        // The adapter tracks the click before the url opens.
        network.adapter.onClick(Appodeal.currentActivity, placement);
        AdUtils.openUrl(Appodeal.currentActivity, url);
    }
}
