/*
 * Closes the debug picker without an exit animation and loads the network the tapped row stands
 * for. It resolves the row's running index against the size of the placement's precache list.
 */
package com.appodeal.ads.interstitial;

import android.view.View;
import android.widget.AdapterView;

import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.utils.DebugNetworkItem;

/**
 * Loads the network picked in the debug list for the placement.
 */
class DebugItemClickListener implements AdapterView.OnItemClickListener {
    final InterstitialActivity activity;
    final DebugInterstitial owner;
    final int placement;

    DebugItemClickListener(DebugInterstitial debugInterstitial, InterstitialActivity interstitialActivity, int placement) {
        this.owner = debugInterstitial;
        this.activity = interstitialActivity;
        this.placement = placement;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // finish followed by overridePendingTransition(0, 0) closes the picker with no animation.
        this.activity.finish();
        this.activity.overridePendingTransition(0, 0);
        DebugNetworkItem item = (DebugNetworkItem) parent.getAdapter().getItem(position);
        // items of the first list come first, the rest index into the second list
        int networkIndex = item.index - InterstitialManager.requests.get(this.placement).precacheNetworks.size();
        // With 3 precache networks, index 1 gives -2 and loads precache network 1, while index 4
        // gives 1 and loads regular network 1; both loaders receive true.
        if (networkIndex < 0) {
            InterstitialManager.loadPrecacheNetwork(item.index, true, this.placement);
        } else {
            InterstitialManager.loadNetwork(networkIndex, true, this.placement);
        }
    }
}
