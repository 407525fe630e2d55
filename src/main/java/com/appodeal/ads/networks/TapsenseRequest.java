/*
 * Fetches a Tapsense url through NetworkRequest. Only a request built with parse and a listener
 * reports back: it reads the body as JSON into a TapsenseResponse, or reports onFailed on any
 * error, unreadable JSON included.
 */
package com.appodeal.ads.networks;

import android.app.Activity;

import org.json.JSONObject;

/**
 * GETs a Tapsense url. With parse, the answer is an ad ({"html", "width", "height",
 * "impression_url", "click_url"}) for the listener; without, it is a tracking call.
 */
public class TapsenseRequest extends NetworkRequest {
    public interface Listener {
        void onLoaded(TapsenseResponse response, int placement, int index);

        void onFailed(int placement, int index);
    }

    private final Listener listener;
    private final int placement;
    private final int index;
    private final boolean parse;

    public TapsenseRequest(Activity activity, Listener listener, int placement, int index, String url, boolean parse) {
        this.listener = listener;
        this.placement = placement;
        this.index = index;
        this.parse = parse;
        start(url);
    }

    @Override
    protected void onBody(String body) throws Exception {
        // Without parse or a listener the body is dropped and nothing is reported.
        if (parse && listener != null) {
            JSONObject ad = new JSONObject(body);
            TapsenseResponse response = new TapsenseResponse();
            response.html = ad.optString("html", null);
            response.impressionUrl = ad.optString("impression_url", null);
            response.clickUrl = ad.optString("click_url", null);
            // Width and height stay null when absent, unlike OpenX's 0. A present value that isn't
            // an integer makes getInt throw, and the request then fails.
            response.width = ad.has("width") ? ad.getInt("width") : null;
            response.height = ad.has("height") ? ad.getInt("height") : null;
            listener.onLoaded(response, placement, index);
        }
    }

    @Override
    protected void onError() {
        if (parse && listener != null) {
            listener.onFailed(placement, index);
        }
    }
}
