package com.appodeal.ads;

import android.app.Activity;

import org.json.JSONException;

/**
 * One interstitial network: loads an ad for a placement, reporting through InterstitialCallbacks,
 * and shows it.
 */
public abstract class InterstitialAdapter {
    /**
     * In milliseconds: 20 seconds.
     */
    static final int DEFAULT_TIMEOUT = 20_000;

    /** Loads an ad of placement; index is the network's place in the placement's list. */
    public abstract void load(Activity activity, int placement, int index) throws JSONException;

    /**
     * Also called from onLoaded when a show is waiting for the load.
     */
    public abstract void show(Activity activity, int placement);

    /** Shows the loaded ad in the InterstitialActivity opened for it. */
    public void showInActivity(InterstitialActivity activity, int placement) {
    }

    /**
     * Null unless the ad shows in InterstitialActivity; clicks and closes then use that activity.
     */
    public InterstitialActivity getActivity() {
        return null;
    }

    /** True for networks whose ads come from the config alone, with no request of their own. */
    public boolean loadsWithoutRequest() {
        // Such networks get no load timeout.
        return false;
    }

    /** Handles the answer of the click request when a shown ad is clicked; null opens the link. */
    public ClickRequest.Listener getClickListener() {
        return null;
    }

    /** How long a load may take before the next network is tried. */
    public int getTimeout() {
        // In milliseconds, as given to Handler.postDelayed.
        return DEFAULT_TIMEOUT;
    }

    /** Keeps the tracking urls of the ad being shown. */
    public void saveTrackers() {
    }

    public void trackImpression(Activity activity, int placement) {
    }

    public void trackClick(Activity activity, int placement) {
    }
}
