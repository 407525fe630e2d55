package com.appodeal.ads;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A video placement: its networks from the config, in order, and the state of its current load.
 */
public class AdNetworkData {
    public final ArrayList<JSONObject> ads;
    /**
     * -1 until the first load; results carrying another index are ignored.
     */
    int index = -1;
    boolean manual;
    boolean showWhenLoaded;
    /**
     * Null until a load succeeds, and null again once shown.
     */
    AdUnit loaded;

    public AdNetworkData(ArrayList<JSONObject> ads) {
        this.ads = ads;
    }

    public AdUnit getLoaded() {
        return loaded;
    }
}
