/*
 * Drives AdColony as a video network. load configures AdColony with the app and both zones, builds
 * one video per zone sharing a listener, and starts a ReadyPoller on a new HandlerThread. It
 * returns false, so the outcome comes later through AdEvents. The poller reports loaded once the
 * video of the current skip mode is ready, or marks the network not available and reports failure
 * after its last check. show then plays the video of the skip mode at that moment.
 */
package com.appodeal.ads.video;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.appodeal.ads.AdEvents;
import com.appodeal.ads.AdLauncher;
import com.appodeal.ads.AdManager;
import com.appodeal.ads.AdUnit;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealSettings;
import com.appodeal.ads.AvailabilityState;
import com.appodeal.ads.SkipMode;
import com.appodeal.ads.VideoNetwork;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.json.JSONObject;

/**
 * AdColony's videos: a skippable zone ("zone_id") and a non-skippable one ("v4vc_zone_id") of the
 * app "app_id". Loading polls, on a thread of its own, until the video of the skip mode is ready.
 */
public class VideoAd extends VideoNetwork {
    /**
     * Set to NOT_AVAILABLE_AFTER_DELAY when polling gives up.
     */
    static AvailabilityState availabilityState = AvailabilityState.UNKNOWN;
    /** This network's unit, through which ReadyPoller reports. */
    static AdUnit adUnit;
    AdColonyVideoAd skippableVideo;
    AdColonyVideoAd nonSkippableVideo;

    /**
     * Builds the unit once; its network is null when AdLauncher.hasPermissions rejects the
     * required permissions. load and ReadyPoller read adUnit, so this must have run first.
     */
    public static AdUnit getAdUnit() {
        if (adUnit == null) {
            VideoAd network = AdLauncher.hasPermissions(getRequiredPermissions()) ? new VideoAd() : null;
            adUnit = new AdUnit(getName(), getRequiredActivities(), network);
        }
        return adUnit;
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
        // The config is the index-th ad entry of placement id; missing keys become empty strings
        // through optString.
        JSONObject config = AdManager.adNetworkData.get(id).ads.get(index);
        String zone = config.optString("zone_id");
        String v4vcZone = config.optString("v4vc_zone_id");
        AdColony.configure(activity, "version:1.0,store:google", config.optString("app_id"), zone, v4vcZone);
        AdColonyListener listener = new AdColonyListener(adUnit, id);
        AdColony.addAdAvailabilityListener(listener);
        skippableVideo = new AdColonyVideoAd(zone).withListener(listener);
        nonSkippableVideo = new AdColonyVideoAd(v4vcZone).withListener(listener);
        // The poller gets its own thread, so its one-second waits stay off the caller's thread;
        // the poller quits that thread once it reports.
        HandlerThread thread = new HandlerThread("adcolony");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(new ReadyPoller(this, id, index, thread, handler));
        return false;
    }

    @Override
    public void show(Activity activity, int id, int index) {
        // The skip mode is read at show time, not taken from load.
        AdLauncher.showAd(activity, adUnit, id);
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

    /** Polls once a second, up to 30 times, until the video for the current skip mode is ready. */
    static class ReadyPoller implements Runnable {
        final VideoAd videoAd;
        final int id;
        final int index;
        final HandlerThread handlerThread;
        final Handler handler;
        int attempts;

        ReadyPoller(VideoAd videoAd, int id, int index, HandlerThread handlerThread, Handler handler) {
            this.videoAd = videoAd;
            this.id = id;
            this.index = index;
            this.handlerThread = handlerThread;
            this.handler = handler;
            this.attempts = 0;
        }

        @Override
        public void run() {
            try {
                // The skip mode is read on each run, so a change during polling switches which
                // video is awaited.
                if (AppodealSettings.getSkipMode() == SkipMode.SKIPPABLE && this.videoAd.skippableVideo.isReady()
                        || AppodealSettings.getSkipMode() == SkipMode.NONSKIPPABLE && this.videoAd.nonSkippableVideo.isReady()) {
                    AdEvents.onLoaded(this.id, this.index, VideoAd.adUnit);
                    this.handlerThread.quit();
                } else if (this.attempts < 30) {
                    // Attempts 0 to 29 each wait one second and check again, so the run with
                    // attempts at 30, about 30 seconds after load, gives up.
                    this.handler.postDelayed(this, 1000L);
                } else {
                    VideoAd.availabilityState = AvailabilityState.NOT_AVAILABLE_AFTER_DELAY;
                    AdEvents.onFailedToLoad(this.id, this.index, VideoAd.adUnit);
                    this.handlerThread.quit();
                }
            } catch (Exception exception) {
                Appodeal.logException(exception);
            }
            // Counted after the repost is queued; this holds because the next run comes a second
            // later on this same thread.
            this.attempts++;
        }
    }
}
