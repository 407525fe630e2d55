package com.appodeal.ads.networks;

import android.app.Activity;
import android.util.Pair;

import org.json.JSONObject;

/**
 * Asks AppNexus's server at url for an ad: {"html", "width", "height"}.
 */
public class AppnexusRequest extends NetworkRequest {
    private final AppnexusRequest$Listener listener;
    private final int placement;
    private final int index;

    public AppnexusRequest(Activity activity, AppnexusRequest$Listener listener, int placement, int index, String url) {
        this.listener = listener;
        this.placement = placement;
        this.index = index;
        start(url);
    }

    @Override
    protected void onBody(String body) throws Exception {
        JSONObject ad = new JSONObject(body);
        listener.onLoaded(new Pair<String, Pair<Integer, Integer>>(ad.getString("html"),
                new Pair<Integer, Integer>(ad.getInt("width"), ad.getInt("height"))), placement, index);
    }

    @Override
    protected void onError() {
        listener.onFailed(placement, index);
    }
}
