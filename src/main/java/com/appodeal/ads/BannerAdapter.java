package com.appodeal.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;

/**
 * One banner network: loads a banner view for a placement, reporting through BannerCallbacks.
 */
public abstract class BannerAdapter {
    /**
     * No timeout applies, so the placement stays on this network until a callback arrives; a
     * JSONException counts as failed.
     */
    public abstract void load(Activity activity, int placement, int index) throws JSONException;

    /** The banner's height in pixels. */
    public abstract int getHeight();

    /**
     * Called once a load has succeeded; the view goes into the container.
     */
    public abstract ViewGroup getBannerView();

    public abstract void destroyBannerView(View view);

    /** The loaded banner is being shown. */
    public void onShow() {
    }

    public void onImpression(Activity activity, int placement) {
    }

    public void onClick(Activity activity, int placement) {
    }
}
