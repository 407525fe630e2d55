package com.appodeal.ads.interstitial;

import android.view.View;
import android.widget.AdapterView;

import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.InterstitialRequest;
import com.appodeal.ads.utils.DebugNetworkItem;

/**
 * Loads the network picked in the debug list for the request at position.
 */
class DebugItemClickListener implements AdapterView.OnItemClickListener {
    final InterstitialActivity activity;
    final DebugInterstitial owner;
    final int position;

    DebugItemClickListener(DebugInterstitial debugInterstitial, InterstitialActivity interstitialActivity, int i) {
        this.owner = debugInterstitial;
        this.activity = interstitialActivity;
        this.position = i;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Closes the list without animation before the chosen load starts.
        this.activity.finish();
        this.activity.overridePendingTransition(0, 0);
        DebugNetworkItem item = (DebugNetworkItem) adapterView.getAdapter().getItem(i);
        // items of the first list come first, the rest index into the second list
        int size = item.index - ((InterstitialRequest) InterstitialManager.requests.get(this.position)).precacheNetworks.size();
        if (size < 0) {
            InterstitialManager.loadPrecacheNetwork(item.index, true, this.position);
        } else {
            InterstitialManager.loadNetwork(size, true, this.position);
        }
    }
}
