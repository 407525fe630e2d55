/*
 * Adapts a Smaato MRAID banner to the shared banner pipeline. getNetwork lazily builds a single
 * BannerNetwork, which holds an adapter only when the MRAID view class is on the classpath. load
 * starts a SmaatoRequest, and its listener stores the resulting MRAIDView in mraidView.
 * getBannerView then hands that view out, and destroyBannerView tears it down.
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
import com.appodeal.ads.networks.SmaatoRequest;
import com.appodeal.ads.networks.SmaatoSession;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

public class SmaatoBanner extends BannerAdapter {
    static BannerNetwork network;
    MRAIDView mraidView;

    public static BannerNetwork getNetwork() {
        // Lazy and unsynchronized, so the first call fixes the network; if the MRAID class is
        // missing, the network is built with a null adapter.
        if (network == null) {
            SmaatoBanner smaatoBanner = null;
            if (AdUtils.classesExist(getRequiredClasses())) {
                smaatoBanner = new SmaatoBanner();
            }
            network = new BannerNetwork(getNetworkName(), smaatoBanner);
        }
        return network;
    }

    public static String getNetworkName() {
        return "smaato";
    }

    public static String[] getRequiredClasses() {
        return new String[]{"org.nexage.sourcekit.mraid.MRAIDView"};
    }

    @Override
    public void load(Activity activity, int placement, int index) throws JSONException {
        // The request url comes from the placement's network config, and getString throws
        // JSONException when the key is absent; the shared session token is sent along and stays
        // null until a response supplies one.
        new SmaatoRequest(activity, new SmaatoBannerListener(this), placement, index, BannerManager.requests.get(placement).networkConfig.getString("url"), SmaatoSession.token);
    }

    @Override
    public int getHeight() {
        // 50 dp converted to pixels; for example, a density of 2.0 gives 100.
        return Math.round(50.0f * AdUtils.getDensity(Appodeal.context));
    }

    @Override
    public ViewGroup getBannerView() {
        return this.mraidView;
    }

    @Override
    public void destroyBannerView(View view) {
        // Views of any other type are left alone.
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }
}
