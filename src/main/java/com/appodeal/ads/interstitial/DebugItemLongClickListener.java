package com.appodeal.ads.interstitial;

import android.view.View;
import android.widget.AdapterView;

import com.appodeal.ads.utils.DebugNetworkAdapter;

/**
 * A long press switches the list display mode.
 */
class DebugItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DebugInterstitial owner;

    DebugItemLongClickListener(DebugInterstitial debugInterstitial) {
        this.owner = debugInterstitial;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        DebugNetworkAdapter adapter = (DebugNetworkAdapter) adapterView.getAdapter();
        adapter.toggleMode();
        // Returning true consumes the long press so no click follows.
        return true;
    }
}
