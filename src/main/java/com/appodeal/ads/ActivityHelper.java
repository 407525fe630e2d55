package com.appodeal.ads;

import android.graphics.Color;
import android.view.View;

public class ActivityHelper {
    /** The ad is about to show in the activity: its loading indicator goes. */
    public static void prepare(InterstitialActivity activity) {
        // The ad now covers the layout, so only the ad remains visible.
        activity.progressView.setVisibility(View.GONE);
        // The layout turns black behind the ad from here on.
        activity.layout.setBackgroundColor(Color.BLACK);
    }
}
