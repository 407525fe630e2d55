package com.appodeal.ads;

import com.appodeal.ads.networks.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs a clicked ad's link, which answers with JSON ({"status", "url"} or {"status", "message"}).
 */
public class ClickRequest extends NetworkRequest {
    private final ClickRequest$Listener listener;
    private final int placement;
    private final String url;

    public ClickRequest(ClickRequest$Listener listener, int placement, String url) {
        this.listener = listener;
        this.placement = placement;
        this.url = url;
        start(url);
    }

    @Override
    protected void onBody(String body) throws JSONException {
        listener.onResponse(new JSONObject(body), placement, url);
    }

    @Override
    protected void onError() {
        listener.onFailure(placement);
    }
}
