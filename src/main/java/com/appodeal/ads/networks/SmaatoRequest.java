package com.appodeal.ads.networks;

import android.app.Activity;
import android.net.Uri;
import android.util.Pair;

import org.json.JSONObject;

/**
 * Asks Smaato's server at url (with the session token, once there is one) for an ad:
 * {"html": ..., "session": ...}.
 */
public class SmaatoRequest extends NetworkRequest {
    /**
     * Result of a SmaatoRequest: the ad's html paired with the server's session token.
     */
    public interface Listener {
        void onLoaded(Pair pair, int placement, int index);

        void onFailed(int placement, int index);
    }

    private final Listener listener;
    private final int placement;
    private final int index;

    public SmaatoRequest(Activity activity, Listener listener, int placement, int index, String url, String token) {
        this.listener = listener;
        this.placement = placement;
        this.index = index;
        // With no token yet the url goes out unchanged; otherwise "session" is appended.
        start(token == null ? url : Uri.parse(url).buildUpon().appendQueryParameter("session", token).toString());
    }

    @Override
    protected void onBody(String body) throws Exception {
        JSONObject ad = new JSONObject(body);
        // "html" is required, and a missing one throws and becomes onFailed. "session" may be
        // absent and then comes back null.
        listener.onLoaded(new Pair<String, String>(ad.getString("html"), ad.optString("session", null)), placement, index);
    }

    @Override
    protected void onError() {
        listener.onFailed(placement, index);
    }
}
