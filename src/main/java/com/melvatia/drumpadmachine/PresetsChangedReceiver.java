/*
 * Refreshes the main menu's rows when the "new-presets-updated" local broadcast arrives;
 * SideMenuFragment registers it for menu type 0 and unregisters it in onDestroy.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PresetsChangedReceiver extends BroadcastReceiver {
    final SideMenuFragment owner;

    PresetsChangedReceiver(SideMenuFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (owner.listView != null) {
                owner.adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException ex) {
            // ignored
        }
    }
}
