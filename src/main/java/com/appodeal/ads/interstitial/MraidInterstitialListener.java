/*
 * Handles the result of a click request for an MRAID interstitial. On a response it hides the
 * progress view, then either opens the returned url when status is "ok" or logs the message. It
 * then hides the layout and closes the activity without animation.
 */
package com.appodeal.ads.interstitial;

import android.view.View;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ClickRequest;

import org.json.JSONException;
import org.json.JSONObject;

class MraidInterstitialListener implements ClickRequest.Listener {
    final MraidInterstitial owner;

    MraidInterstitialListener(MraidInterstitial mraidInterstitial) {
        this.owner = mraidInterstitial;
    }

    @Override
    public void onFailure(int placement) {
        // Uses owner.activity as set in showInActivity; on failure the activity is only hidden and
        // closed.
        this.owner.activity.layout.setVisibility(View.GONE);
        this.owner.activity.finish();
        this.owner.activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onResponse(JSONObject response, int placement, String url) {
        this.owner.activity.progressView.setVisibility(View.GONE);
        try {
            // A missing status, url or message throws JSONException, which is logged, and the
            // activity is still closed below.
            if (response.getString("status").equals("ok")) {
                AdUtils.openUrl(this.owner.activity, response.getString("url"));
            } else {
                Appodeal.logMessage(response.getString("message"));
            }
        } catch (JSONException e) {
            Appodeal.logException(e);
        }
        this.owner.activity.layout.setVisibility(View.GONE);
        this.owner.activity.finish();
        this.owner.activity.overridePendingTransition(0, 0);
    }
}
