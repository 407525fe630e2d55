package com.appodeal.ads;

/**
 * A named interstitial network; its adapter is null when the network's SDK is missing.
 */
public class InterstitialNetwork {
    public final String name;
    public final String[] optionalClasses;
    /**
     * Null when the SDK is missing; the managers then count a load as failed, and
     * InterstitialActivity closes.
     */
    public final InterstitialAdapter adapter;

    public InterstitialNetwork(String name, String[] optionalClasses, InterstitialAdapter adapter) {
        this.name = name;
        this.optionalClasses = optionalClasses;
        this.adapter = adapter;
    }
}
