/*
 * Banner placements are kept in requests, indexed by placement number. show records the container
 * and starts at the first network. load finds the network by its config name among the known
 * banner networks. An unknown name, a missing adapter or a config error counts as a failure, which
 * BannerCallbacks turns into a load of the next index.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appodeal.ads.banner.SmaatoBanner;
import com.appodeal.ads.banner.TapsenseBanner;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Loads a banner placement's networks in order until one loads, and shows its banner.
 */
public class BannerManager {
    /**
     * Filled by Appodeal.applyConfig; a placement number is an index into this list.
     */
    public static final ArrayList<BannerRequest> requests = new ArrayList<BannerRequest>();

    static BannerNetwork find(String name) {
        // A name matching neither network gives null, which load treats as a failed load.
        BannerNetwork[] networks = {SmaatoBanner.getNetwork(), TapsenseBanner.getNetwork()};
        for (BannerNetwork network : networks) {
            if (network.name.equals(name)) {
                return network;
            }
        }
        return null;
    }

    static void show(Activity activity, ViewGroup container, int placement) {
        requests.get(placement).container = container;
        load(activity, 0, placement);
    }

    static void load(Activity activity, int index, int placement) {
        BannerRequest request = requests.get(placement);
        // Past the last network nothing more is tried, and the container keeps what it last
        // showed.
        if (index >= request.networks.size()) {
            return;
        }
        request.networkConfig = request.networks.get(index);
        // Set before the adapter is called, so BannerCallbacks drops reports from an earlier
        // network.
        request.index = index;
        BannerNetwork network = find(request.networkConfig.optString("name"));
        if (network == null || network.adapter == null) {
            // Calls load again for index + 1 at once, so a run of unusable networks is skipped in
            // one call.
            BannerCallbacks.onFailedToLoad(placement, index, network);
            return;
        }
        try {
            network.adapter.load(activity, placement, index);
        } catch (JSONException e) {
            Appodeal.logException(e);
            BannerCallbacks.onFailedToLoad(placement, index, network);
        }
    }
}
