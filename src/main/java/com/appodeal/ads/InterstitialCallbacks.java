package com.appodeal.ads;

import android.app.Activity;
import android.view.View;

/**
 * What the interstitial networks report: a load's result, and a shown ad's show, click and close.
 */
public class InterstitialCallbacks {
    public static void onLoaded(int placement, int index, InterstitialNetwork network) {
        InterstitialRequest request = InterstitialManager.requests.get(placement);
        // A result from a network that is no longer current is ignored.
        if (request.index != index) {
            return;
        }
        request.loaded = network;
        if (request.showWhenLoaded) {
            // Cleared before showing, so a waiting show happens only once.
            request.showWhenLoaded = false;
            network.adapter.show(Appodeal.currentActivity, placement);
        }
    }

    /** A failed load moves on to the next network, unless the network was picked by hand. */
    public static void onFailedToLoad(int placement, int index, InterstitialNetwork network) {
        InterstitialRequest request = InterstitialManager.requests.get(placement);
        if (request.index != index) {
            return;
        }
        // Reset so a later timeout or repeated failure for this index is ignored.
        request.index = -1;
        if (!request.manual) {
            InterstitialManager.load(index + 1, false, placement);
        }
    }

    public static void onShown(int placement, InterstitialNetwork network) {
        // The ad is used up, so the next show loads a new one.
        InterstitialManager.requests.get(placement).loaded = null;
        network.adapter.saveTrackers();
        network.adapter.trackImpression(activity(network), placement);
    }

    /**
     * A click: the network tracks it; the click request of an adapter with a click listener
     * follows the clicked link, any other adapter opens it.
     */
    public static void onClicked(int placement, InterstitialNetwork network) {
        InterstitialRequest request = InterstitialManager.requests.get(placement);
        Activity activity = activity(network);
        network.adapter.trackClick(activity, placement);
        // With no link recorded for the placement, the click is only tracked.
        if (request.clickUrl == null) {
            return;
        }
        ClickRequest.Listener listener = network.adapter.getClickListener();
        if (listener != null) {
            if (network.adapter.getActivity() != null) {
                // The progress view shows while the click request is answered.
                network.adapter.getActivity().progressView.setVisibility(View.VISIBLE);
            }
            new ClickRequest(listener, placement, request.clickUrl);
        } else {
            AdUtils.openUrl(activity, request.clickUrl);
        }
    }

    public static void onClosed(int placement, InterstitialNetwork network) {
        InterstitialActivity activity = network.adapter.getActivity();
        if (activity != null) {
            activity.finish();
            // (0, 0) closes without a transition animation.
            activity.overridePendingTransition(0, 0);
        }
        // Runs even when the ad had no activity of its own.
        Runnable onClosed = InterstitialManager.requests.get(placement).onClosed;
        if (onClosed != null) {
            onClosed.run();
        }
    }

    private static Activity activity(InterstitialNetwork network) {
        Activity activity = network.adapter.getActivity();
        // Adapters without an activity fall back to the app's current one.
        return activity != null ? activity : Appodeal.currentActivity;
    }
}
