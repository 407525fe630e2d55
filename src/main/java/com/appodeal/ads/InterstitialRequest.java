package com.appodeal.ads;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An interstitial placement: its networks from the config (precache networks are tried first),
 * and the state of its current load.
 */
public class InterstitialRequest {
    public final ArrayList<JSONObject> networks;
    public final ArrayList<JSONObject> precacheNetworks;
    /** The config of the network being loaded or shown. */
    public JSONObject networkConfig;
    /**
     * Counts precache networks first, and is -1 when nothing is loading; results for other indices
     * are dropped.
     */
    int index = -1;
    boolean manual;
    boolean showWhenLoaded;
    InterstitialNetwork loaded;
    /**
     * Set by setClickUrl; while null, clicks are only tracked.
     */
    String clickUrl;
    /**
     * Run when the shown ad closes; each show replaces it.
     */
    Runnable onClosed;

    public InterstitialRequest(ArrayList<JSONObject> networks, ArrayList<JSONObject> precacheNetworks) {
        this.networks = networks;
        this.precacheNetworks = precacheNetworks;
    }

    public InterstitialNetwork getLoaded() {
        return loaded;
    }
}
