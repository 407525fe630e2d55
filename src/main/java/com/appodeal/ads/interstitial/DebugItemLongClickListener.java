/*
 * Toggles the debug list adapter's mode on a long press and consumes the event.
 */
package com.appodeal.ads.interstitial;

import android.view.View;
import android.widget.AdapterView;

import com.appodeal.ads.utils.DebugNetworkAdapter;

class DebugItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DebugInterstitial owner;

    DebugItemLongClickListener(DebugInterstitial debugInterstitial) {
        this.owner = debugInterstitial;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        DebugNetworkAdapter adapter = (DebugNetworkAdapter) parent.getAdapter();
        adapter.toggleMode();
        // Returning true marks the long press as handled, so no item click follows it.
        return true;
    }
}
