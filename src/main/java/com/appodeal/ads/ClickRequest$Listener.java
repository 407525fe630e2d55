package com.appodeal.ads;

import org.json.JSONObject;

/**
 * Answer of a click request: the server's JSON, or a failure.
 */
public interface ClickRequest$Listener {
    void onResponse(JSONObject response, int placement, String url);

    void onFailure(int placement);
}
