/*
 * onCreate builds a layout with a centered progress bar and makes this the current activity. It
 * then looks up the network by name and has the adapter draw its ad here, or finishes at once if
 * there is no network or adapter. Back closes the ad through InterstitialCallbacks only while the
 * adapter reports this activity as its own.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows an interstitial: the network named by extra "network" shows its ad of extra "placement"
 * here. The progress view shows until the ad does, and while a click is answered.
 */
public class InterstitialActivity extends Activity {
    /**
     * Public so ActivityHelper.prepare can paint it black when the ad shows.
     */
    public RelativeLayout layout;
    /**
     * Hidden by ActivityHelper.prepare and shown again by InterstitialCallbacks.onClicked while a
     * click request runs.
     */
    public View progressView;
    private InterstitialNetwork network;
    private int placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        progressView = new ProgressBar(this);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressView, center);
        setContentView(layout);
        // Set so callbacks that use Appodeal.currentActivity reach this activity.
        Appodeal.currentActivity = this;
        // With no extra, the first placement, 0, is used.
        placement = getIntent().getIntExtra("placement", 0);
        network = InterstitialManager.find(getIntent().getStringExtra("network"));
        if (network == null || network.adapter == null) {
            finish();
            return;
        }
        network.adapter.showInActivity(this, placement);
    }

    @Override
    public void onBackPressed() {
        // If the adapter has no activity or another one, back does its default finish and the
        // placement's onClosed does not run.
        if (network != null && network.adapter != null && network.adapter.getActivity() == this) {
            InterstitialCallbacks.onClosed(placement, network);
        } else {
            super.onBackPressed();
        }
    }
}
