package com.appodeal.ads;

public class AppodealSettings {
    /** From the ad config's "skip_mode": "nonskippable", or skippable videos. */
    static SkipMode skipMode = SkipMode.SKIPPABLE;

    /**
     * Anyone can read it, but only this package sets it.
     */
    public static SkipMode getSkipMode() {
        return skipMode;
    }
}
