/*
 * Fetches an OpenX url through NetworkRequest, adding the transaction id as a query parameter when
 * both the id and the url are set. Only a task built with parse and a listener reports back. Its
 * body is read as JSON into an OpenxAdResponse, and any failure, unreadable JSON included, goes to
 * onFailed.
 */
package com.appodeal.ads.networks;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

/**
 * GETs an OpenX url (with the ad's transaction id, when given). With parse, the answer is an ad
 * ({"transaction", "impression_url", "click_url", "html", "width", "height"}); without, it is a
 * tracking call.
 */
public class OpenxLoadTask extends NetworkRequest {
    public interface LoadListener {
        void onLoaded(OpenxAdResponse response, int placement, int requestId);

        void onFailed(int placement, int requestId);
    }

    private final LoadListener listener;
    private final int placement;
    private final int requestId;
    private final boolean parse;

    public OpenxLoadTask(Activity activity, LoadListener listener, int placement, int requestId, String url,
            String transaction, boolean parse) {
        this.listener = listener;
        this.placement = placement;
        this.requestId = requestId;
        this.parse = parse;
        // A null transaction or a null url is passed to start unchanged.
        start(transaction == null || url == null ? url
                : Uri.parse(url).buildUpon().appendQueryParameter("transaction", transaction).toString());
    }

    @Override
    protected void onBody(String body) throws Exception {
        // Without parse or a listener the body is dropped. Missing strings become null and a
        // missing width or height becomes 0. A body that isn't JSON throws, and NetworkRequest
        // turns that into onError.
        if (parse && listener != null) {
            JSONObject ad = new JSONObject(body);
            OpenxAdResponse response = new OpenxAdResponse();
            response.transaction = ad.optString("transaction", null);
            response.impressionUrl = ad.optString("impression_url", null);
            response.clickUrl = ad.optString("click_url", null);
            response.markup = ad.optString("html", null);
            response.width = ad.optInt("width");
            response.height = ad.optInt("height");
            listener.onLoaded(response, placement, requestId);
        }
    }

    @Override
    protected void onError() {
        if (parse && listener != null) {
            listener.onFailed(placement, requestId);
        }
    }
}
