package com.appodeal.ads;

/**
 * A named banner network; its adapter is null when the network's SDK is missing.
 */
public class BannerNetwork {
    public final String name;
    /**
     * A null adapter makes BannerManager go on to the next network.
     */
    public final BannerAdapter adapter;

    public BannerNetwork(String name, BannerAdapter adapter) {
        this.name = name;
        this.adapter = adapter;
    }
}
