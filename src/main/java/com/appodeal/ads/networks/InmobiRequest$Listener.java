package com.appodeal.ads.networks;

/**
 * Result of an InmobiRequest: the ad's html.
 */
public interface InmobiRequest$Listener {
    void onLoaded(String html, int placement, int index);

    void onFailed(int placement, int index);
}
