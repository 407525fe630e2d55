/*
 * Each placement uses one index range: 0 to p-1 are its precache networks and p onward are its
 * other networks, where p is the precache count. For example, with 2 precache and 3 other
 * networks, index 3 is networks[1]. show either shows the loaded ad, or sets showWhenLoaded and
 * starts at index 0. start records the network as current, asks its adapter to load and arms a
 * timeout. InterstitialCallbacks.onFailedToLoad then loads index + 1 unless the network was picked
 * by hand.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.interstitial.AppnexusInterstitial;
import com.appodeal.ads.interstitial.DebugInterstitial;
import com.appodeal.ads.interstitial.InmobiInterstitial;
import com.appodeal.ads.interstitial.MraidInterstitial;
import com.appodeal.ads.interstitial.MyTargetInterstitial;
import com.appodeal.ads.interstitial.NexageInterstitial;
import com.appodeal.ads.interstitial.OpenxInterstitial;
import com.appodeal.ads.interstitial.SmaatoInterstitial;
import com.appodeal.ads.interstitial.TapsenseInterstitial;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the interstitial placements' networks in their config order (precache networks first),
 * moving on to the next network when one fails, and shows the loaded ad.
 */
public class InterstitialManager {
    /**
     * Filled by Appodeal.applyConfig; a placement number is an index into this list.
     */
    public static final ArrayList<InterstitialRequest> requests = new ArrayList<InterstitialRequest>();
    /**
     * Main-thread handler, so load timeouts run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static InterstitialNetwork find(String name) {
        // Matched by exact name; an unknown name gives null, which start treats as a failed load.
        InterstitialNetwork[] networks = {AppnexusInterstitial.getNetwork(), DebugInterstitial.getNetwork(),
                InmobiInterstitial.getNetwork(), MraidInterstitial.getNetwork(), MyTargetInterstitial.getNetwork(),
                NexageInterstitial.getNetwork(), OpenxInterstitial.getNetwork(), SmaatoInterstitial.getNetwork(),
                TapsenseInterstitial.getNetwork()};
        for (InterstitialNetwork network : networks) {
            if (network.name.equals(name)) {
                return network;
            }
        }
        return null;
    }

    /** The link a shown ad of the placement opened, for its click. */
    public static void setClickUrl(int placement, String url) {
        // InterstitialCallbacks.onClicked only tracks a click while this is null.
        requests.get(placement).clickUrl = url;
    }

    /** Shows the placement's loaded ad, or loads one and shows it once loaded. */
    static void show(Activity activity, int placement, Runnable onClosed) {
        InterstitialRequest request = requests.get(placement);
        // Replaces any earlier callback; InterstitialCallbacks.onClosed runs it when the ad
        // closes.
        request.onClosed = onClosed;
        if (request.loaded != null) {
            request.loaded.adapter.show(activity, placement);
        } else {
            request.showWhenLoaded = true;
            // Starts again from the first precache network.
            load(0, false, placement);
        }
    }

    /** Loads the network at index of the placement's precache networks followed by its others. */
    static void load(int index, boolean manual, int placement) {
        InterstitialRequest request = requests.get(placement);
        int precache = request.precacheNetworks.size();
        // Example with 2 precache and 3 other networks: indices 0-1 go to precache, 2-4 go to
        // networks[0..2], and 5 or more loads nothing.
        if (index < precache) {
            loadPrecacheNetwork(index, manual, placement);
        } else if (index - precache < request.networks.size()) {
            loadNetwork(index - precache, manual, placement);
        } else {
            // Clearing the flag keeps a later, unrelated load from showing by itself.
            request.showWhenLoaded = false;
        }
    }

    public static void loadPrecacheNetwork(int index, boolean manual, int placement) {
        start(requests.get(placement).precacheNetworks.get(index), index, manual, placement);
    }

    public static void loadNetwork(int index, boolean manual, int placement) {
        InterstitialRequest request = requests.get(placement);
        // Converted back to the combined index, so with 2 precache networks, networks[1] reports
        // as index 3.
        start(request.networks.get(index), request.precacheNetworks.size() + index, manual, placement);
    }

    private static void start(JSONObject config, final int index, boolean manual, final int placement) {
        final InterstitialRequest request = requests.get(placement);
        request.networkConfig = config;
        // Callbacks compare against this index to drop reports from a network that is no longer
        // current.
        request.index = index;
        request.manual = manual;
        // A network picked by hand is shown once it loads; the OR keeps a show that was already
        // waiting.
        request.showWhenLoaded |= manual;
        // Cleared so a show during this load waits for the new ad.
        request.loaded = null;
        final InterstitialNetwork network = find(config.optString("name"));
        if (network == null || network.adapter == null) {
            // The failure handler loads the next index at once, unless this is a manual pick.
            InterstitialCallbacks.onFailedToLoad(placement, index, network);
            return;
        }
        try {
            network.adapter.load(Appodeal.currentActivity, placement, index);
        } catch (JSONException e) {
            Appodeal.logException(e);
            InterstitialCallbacks.onFailedToLoad(placement, index, network);
            return;
        }
        // Default timeout is 20,000 ms (InterstitialAdapter.DEFAULT_TIMEOUT), and each adapter may
        // override it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A load at 5 s leaves loaded non-null at 20 s, so nothing happens; the timeout is
                // also skipped once another network is current, or for adapters that load from the
                // config alone.
                if (request.index == index && request.loaded == null && !network.adapter.loadsWithoutRequest()) {
                    InterstitialCallbacks.onFailedToLoad(placement, index, network);
                }
            }
        }, network.adapter.getTimeout());
    }
}
