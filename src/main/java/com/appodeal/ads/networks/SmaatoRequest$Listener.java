package com.appodeal.ads.networks;

import android.util.Pair;

/**
 * Result of a SmaatoRequest: the ad's html paired with the server's session token.
 */
public interface SmaatoRequest$Listener {
    void onLoaded(Pair pair, int placement, int index);

    void onFailed(int placement, int index);
}
