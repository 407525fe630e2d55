package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.appodeal.ads.networks.NetworkRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad SDK's entry: loads the ad config (which networks serve banners, interstitials and videos)
 * and shows ads from it.
 */
public class Appodeal {
    private static final String TAG = "Appodeal";

    /**
     * The application context, so it outlives the activity that started the SDK.
     */
    public static Context context;
    /**
     * Updated by every show call and by InterstitialActivity; later loads and callbacks use it.
     */
    public static Activity currentActivity;
    /** The ad config's url; networks without a url of their own are asked beside it. */
    public static String configUrl;
    /**
     * Null until the config loads.
     */
    public static JSONObject config;
    static boolean initialized;

    /**
     * Loads the ad config from configUrl, then sets up the placements and runs onReady on the main
     * thread; a config that can't be loaded leaves the SDK without ads.
     */
    public static void initialize(final Activity activity, final String url, final Runnable onReady) {
        context = activity.getApplicationContext();
        currentActivity = activity;
        configUrl = url;
        new NetworkRequest() {
            {
                // The request starts in the initializer, as soon as the object is created.
                start(url);
            }

            @Override
            protected void onBody(String body) throws JSONException {
                // A body that isn't a JSON object throws before applyConfig, so onReady is not
                // run.
                applyConfig(activity, new JSONObject(body));
                onReady.run();
            }

            @Override
            protected void onError() {
            }
        };
    }

    static void applyConfig(Activity activity, JSONObject adConfig) {
        // Every placement list is replaced whole; afterwards only placement 0 exists of each kind.
        config = adConfig;
        InterstitialManager.requests.clear();
        InterstitialManager.requests.add(new InterstitialRequest(list(config, "interstitial"), list(config, "precache")));
        BannerManager.requests.clear();
        BannerManager.requests.add(new BannerRequest(list(config, "banner")));
        AdManager.adNetworkData.clear();
        AdManager.adNetworkData.add(new AdNetworkData(list(config, "video")));
        // Any other value, or none, gives skippable videos.
        AppodealSettings.skipMode = "nonskippable".equals(config.optString("skip_mode"))
                ? SkipMode.NONSKIPPABLE : SkipMode.SKIPPABLE;
        // Set last, because the show methods do nothing until it is true.
        initialized = true;
    }

    private static ArrayList<JSONObject> list(JSONObject config, String name) {
        ArrayList<JSONObject> networks = new ArrayList<JSONObject>();
        // A missing key or a non-array value gives an empty list.
        JSONArray array = config.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            // An entry that isn't a JSON object is added as null.
            networks.add(array.optJSONObject(i));
        }
        return networks;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Shows a banner of the first placement in container, from the first network that loads. */
    public static void showBanner(Activity activity, ViewGroup container) {
        currentActivity = activity;
        // Before initialisation the call is dropped, not queued.
        if (initialized) {
            BannerManager.show(activity, container, 0);
        }
    }

    /**
     * Shows an interstitial of the first placement, loading one first when none is ready; onClosed
     * runs when it is closed.
     */
    public static void showInterstitial(Activity activity, Runnable onClosed) {
        currentActivity = activity;
        if (initialized) {
            InterstitialManager.show(activity, 0, onClosed);
        }
    }

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }
}
