package com.appodeal.ads.networks;

import android.app.Activity;
import android.net.Uri;

import com.appodeal.ads.Appodeal;

import org.json.JSONObject;

/**
 * Asks InMobi for an ad of the site inmobiId; its server is the "inmobi" url beside the ad config.
 * The answer is the ad's html.
 */
public class InmobiRequest extends NetworkRequest {
    /**
     * Result of an InmobiRequest: the ad's html.
     */
    public interface Listener {
        void onLoaded(String html, int placement, int index);

        void onFailed(int placement, int index);
    }

    private final Listener listener;
    private final int placement;
    private final int index;

    public InmobiRequest(Activity activity, Listener listener, int placement, int index,
            String inmobiId, String ip, int size, JSONObject userData) {
        this.listener = listener;
        this.placement = placement;
        this.index = index;
        Uri server = Uri.parse(Appodeal.configUrl);
        // Drops the config url's last path segment, so "/api/config" becomes "/api/" and the
        // request goes to "/api/inmobi". No path gives "/inmobi".
        String path = server.getPath() == null ? "/" : server.getPath().replaceAll("[^/]*$", "");
        // The config url's query is dropped, and userData must not be null.
        start(server.buildUpon().path(path + "inmobi").clearQuery().appendQueryParameter("id", inmobiId)
                .appendQueryParameter("ip", ip).appendQueryParameter("size", Integer.toString(size))
                .appendQueryParameter("user_data", userData.toString()).toString());
    }

    @Override
    protected void onBody(String body) {
        // Any body is passed on as the html, unchecked.
        listener.onLoaded(body, placement, index);
    }

    @Override
    protected void onError() {
        listener.onFailed(placement, index);
    }
}
