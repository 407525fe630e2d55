package com.appodeal.ads.video;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.appodeal.ads.AdLauncher;
import com.appodeal.ads.AdManager;
import com.appodeal.ads.AdNetwork2;
import com.appodeal.ads.AdUnit;
import com.appodeal.ads.AppodealSettings;
import com.appodeal.ads.AvailabilityState;
import com.appodeal.ads.SkipMode;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.json.JSONObject;

/**
 * AdColony's videos: a skippable zone ("zone_id") and a non-skippable one ("v4vc_zone_id") of the
 * app "app_id". Loading polls, on a thread of its own, until the video of the skip mode is ready.
 */
public class VideoAd extends AdNetwork2 {
    static AvailabilityState availabilityState = AvailabilityState.UNKNOWN;
    /** This network's unit, through which VideoAd$1 reports. */
    static AdUnit handlerThread;
    AdColonyVideoAd skippableVideo;
    AdColonyVideoAd nonSkippableVideo;

    public static AdUnit getAdUnit() {
        if (handlerThread == null) {
            VideoAd network = AdLauncher.hasPermissions(getRequiredPermissions()) ? new VideoAd() : null;
            handlerThread = new AdUnit(getName(), getRequiredActivities(), network);
        }
        return handlerThread;
    }

    public static String getName() {
        return "adcolony";
    }

    public static String[] getRequiredActivities() {
        return new String[0];
    }

    public static String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean load(Activity activity, int id, int index) {
        JSONObject config = AdManager.adNetworkData.get(id).ads.get(index);
        String zone = config.optString("zone_id");
        String v4vcZone = config.optString("v4vc_zone_id");
        AdColony.configure(activity, "version:1.0,store:google", config.optString("app_id"), zone, v4vcZone);
        AdColonyListener listener = new AdColonyListener(handlerThread, id);
        AdColony.addAdAvailabilityListener(listener);
        skippableVideo = new AdColonyVideoAd(zone).withListener(listener);
        nonSkippableVideo = new AdColonyVideoAd(v4vcZone).withListener(listener);
        HandlerThread thread = new HandlerThread("adcolony");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(new VideoAd$1(this, id, index, thread, handler));
        return false;
    }

    @Override
    public void show(Activity activity, int id, int index) {
        AdLauncher.showAd(activity, handlerThread, id);
        (AppodealSettings.getSkipMode() == SkipMode.SKIPPABLE ? skippableVideo : nonSkippableVideo).show();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return AppodealSettings.getSkipMode() == SkipMode.SKIPPABLE;
    }
}
