package com.appodeal.ads.networks;

import android.util.Pair;

/**
 * Result of an AppnexusRequest: the ad's html paired with its (width, height).
 */
public interface AppnexusRequest$Listener {
    void onLoaded(Pair pair, int placement, int index);

    void onFailed(int placement, int index);
}
