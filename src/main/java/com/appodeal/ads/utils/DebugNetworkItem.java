package com.appodeal.ads.utils;

/**
 * A network of the debug lists: its place in the list, its name and version, ecpm, and whether it
 * is a precache network and an offer.
 */
public class DebugNetworkItem {
    public final int index;
    public final String name;
    public final String version;
    /**
     * Kept as text and shown exactly as given.
     */
    public final String ecpm;
    /**
     * Precache items are drawn yellow in the debug list.
     */
    public final boolean precache;
    public final boolean offer;

    public DebugNetworkItem(int index, String name, String version, String ecpm, boolean precache, boolean offer) {
        this.index = index;
        this.name = name;
        this.version = version;
        this.ecpm = ecpm;
        this.precache = precache;
        this.offer = offer;
    }
}
