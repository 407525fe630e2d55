package com.appodeal.ads.networks;

public interface TapsenseRequest$Listener {
    void onLoaded(TapsenseResponse response, int placement, int index);

    void onFailed(int placement, int index);
}
