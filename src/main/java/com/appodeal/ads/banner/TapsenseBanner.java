/*
 * Adapts a Tapsense MRAID banner to the banner pipeline and tracks its impression and click urls.
 * load issues a TapsenseRequest, and its listener writes the markup view plus fresh impressionUrl
 * and clickUrl onto this adapter. onShow copies those urls into the saved fields. onImpression and
 * onClick then send requests to the saved urls, so tracking follows the displayed banner even
 * after a newer load has replaced the live fields.
 */
package com.appodeal.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerAdapter;
import com.appodeal.ads.BannerManager;
import com.appodeal.ads.BannerNetwork;
import com.appodeal.ads.networks.TapsenseRequest;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

public class TapsenseBanner extends BannerAdapter {
    static BannerNetwork network;
    /**
     * impressionUrl and clickUrl are replaced on every load, so they may belong to a banner not yet
     * shown.
     */
    String clickUrl;
    /**
     * Copies taken in onShow, which stay null until the first show; while they are null,
     * impression and click tracking are skipped.
     */
    private String savedClickUrl;
    private String savedImpressionUrl;
    MRAIDView mraidView;
    String impressionUrl;

    public static BannerNetwork getNetwork() {
        // Lazy and unsynchronized; if the MRAID class is missing, the network is built with a null
        // adapter.
        if (network == null) {
            TapsenseBanner tapsenseBanner = null;
            if (AdUtils.classesExist(getRequiredClasses())) {
                tapsenseBanner = new TapsenseBanner();
            }
            network = new BannerNetwork(getNetworkName(), tapsenseBanner);
        }
        return network;
    }

    public static String getNetworkName() {
        return "tapsense";
    }

    public static String[] getRequiredClasses() {
        return new String[]{"org.nexage.sourcekit.mraid.MRAIDView"};
    }

    @Override
    public void onShow() {
        // keep the urls of the banner that is actually shown
        this.savedImpressionUrl = this.impressionUrl;
        this.savedClickUrl = this.clickUrl;
    }

    @Override
    public void onImpression(Activity activity, int placement) {
        if (this.savedImpressionUrl != null) {
            // A tracking hit with no listener, index 0 and a final flag of false, unlike the true
            // passed by load.
            new TapsenseRequest(activity, null, placement, 0, this.savedImpressionUrl, false);
        }
    }

    @Override
    public void onClick(Activity activity, int placement) {
        if (this.savedClickUrl != null) {
            new TapsenseRequest(activity, null, placement, 0, this.savedClickUrl, false);
        }
    }

    @Override
    public void load(Activity activity, int placement, int index) throws JSONException {
        // The final argument is true here and false in the tracking calls; the config url throws
        // JSONException if it is missing.
        new TapsenseRequest(activity, new TapsenseBannerListener(this), placement, index, BannerManager.requests.get(placement).networkConfig.getString("url"), true);
    }

    @Override
    public int getHeight() {
        // 50 dp converted to pixels; for example, a density of 1.5 gives 75.
        return Math.round(50.0f * AdUtils.getDensity(Appodeal.context));
    }

    @Override
    public ViewGroup getBannerView() {
        return this.mraidView;
    }

    @Override
    public void destroyBannerView(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }
}
