package com.appodeal.ads;

import com.appodeal.ads.networks.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs a clicked ad's link, which answers with JSON ({"status", "url"} or {"status", "message"}).
 */
public class ClickRequest extends NetworkRequest {
    /**
     * Answer of a click request: the server's JSON, or a failure.
     */
    public interface Listener {
        void onResponse(JSONObject response, int placement, String url);

        void onFailure(int placement);
    }

    private final Listener listener;
    private final int placement;
    private final String url;

    public ClickRequest(Listener listener, int placement, String url) {
        this.listener = listener;
        this.placement = placement;
        this.url = url;
        // Started in the constructor, so the fields must be set before it, because the answer uses
        // them.
        start(url);
    }

    @Override
    protected void onBody(String body) throws JSONException {
        // A body that isn't a JSON object throws here and never reaches the listener.
        listener.onResponse(new JSONObject(body), placement, url);
    }

    @Override
    protected void onError() {
        listener.onFailure(placement);
    }
}
