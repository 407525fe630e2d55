package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.video.DebugAdNetwork;
import com.appodeal.ads.video.VideoAd;

import java.util.ArrayList;

/**
 * Loads the video placements' networks in their config order, moving on when one fails, and shows
 * the loaded video.
 */
public class AdManager {
    /**
     * One entry per video placement, and the placement id is its list index; Appodeal.applyConfig
     * rebuilds the list.
     */
    public static final ArrayList<AdNetworkData> adNetworkData = new ArrayList<AdNetworkData>();

    /**
     * Null when no unit has that name, which selectNetwork treats as a failed load.
     */
    static AdUnit find(String name) {
        AdUnit[] units = {DebugAdNetwork.getAdUnit(), VideoAd.getAdUnit()};
        for (AdUnit unit : units) {
            if (unit.name.equals(name)) {
                return unit;
            }
        }
        return null;
    }

    /** Shows placement id's loaded video, or loads one and shows it once loaded. */
    public static void show(Activity activity, int id) {
        // Kept for the loads and later shows that run without an activity of their own.
        Appodeal.currentActivity = activity;
        AdNetworkData data = adNetworkData.get(id);
        if (data.loaded != null) {
            data.loaded.network.show(activity, id, data.index);
        } else {
            data.showWhenLoaded = true;
            selectNetwork(0, false, id);
        }
    }

    /** Loads the network at index of placement id; one picked by hand is shown once loaded. */
    public static void selectNetwork(int index, boolean manual, int id) {
        AdNetworkData data = adNetworkData.get(id);
        // Every network has been tried, so nothing is left to load or show.
        if (index >= data.ads.size()) {
            data.showWhenLoaded = false;
            return;
        }
        data.index = index;
        data.manual = manual;
        // OR keeps a show waiting from show(), and a manual pick adds one.
        data.showWhenLoaded |= manual;
        data.loaded = null;
        AdUnit unit = find(data.ads.get(index).optString("name"));
        if (unit == null || unit.network == null) {
            AdEvents.onFailedToLoad(id, index, unit);
        } else if (unit.network.load(Appodeal.currentActivity, id, index)) {
            AdEvents.onLoaded(id, index, unit);
        }
    }
}
