/*
 * Fetches an MRAID ad's html through NetworkRequest and passes it, or the failure, to the listener
 * on the main thread, tagged with the placement and request id given at construction.
 */
package com.appodeal.ads.networks;

import android.app.Activity;

/**
 * GETs an MRAID ad's html from url.
 */
public class MraidLoadTask extends NetworkRequest {
    public interface LoadListener {
        void onLoaded(String html, int placement, int requestId);

        void onFailed(int placement, int requestId);
    }

    private final LoadListener listener;
    private final int placement;
    private final int requestId;

    public MraidLoadTask(Activity activity, LoadListener listener, int placement, int requestId, String url) {
        this.listener = listener;
        this.placement = placement;
        this.requestId = requestId;
        start(url);
    }

    /**
     * The body is passed on as it arrives, with no check of its content.
     */
    @Override
    protected void onBody(String body) {
        listener.onLoaded(body, placement, requestId);
    }

    @Override
    protected void onError() {
        listener.onFailed(placement, requestId);
    }
}
