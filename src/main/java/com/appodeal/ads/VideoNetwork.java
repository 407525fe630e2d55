package com.appodeal.ads;

import android.app.Activity;

/**
 * One video network.
 */
public abstract class VideoNetwork {
    /**
     * Does nothing by default; networks override it when they need setup before loading.
     */
    public void onPrepare(Activity activity, int id) {
    }

    /**
     * Starts loading an ad of placement id from the network at index of its list, reporting
     * through AdEvents; true when the network needs no loading.
     */
    public boolean load(Activity activity, int id, int index) {
        return true;
    }

    public abstract void show(Activity activity, int id, int index);

    /** Fills VideoActivity with the list of networks to pick from, for networks that have one. */
    public void showDebugList(VideoActivity activity, int id) {
    }

    /**
     * Defaults are not fullscreen and not skippable; VideoAd overrides both.
     */
    public boolean isFullscreen() {
        return false;
    }

    public boolean isSkippable() {
        return false;
    }
}
