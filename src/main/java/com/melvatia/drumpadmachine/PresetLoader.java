/*
 * Builds the sound-pack adapter on a worker thread, stores it in the fragment and messages the
 * handler so the UI thread shows it.
 */
package com.melvatia.drumpadmachine;

import android.os.Handler;

class PresetLoader implements Runnable {
    final SideMenuFragment owner;
    final boolean grid;
    final Handler handler;

    PresetLoader(SideMenuFragment owner, boolean grid, Handler handler) {
        this.owner = owner;
        this.grid = grid;
        this.handler = handler;
    }

    @Override
    public void run() {
        owner.adapter = owner.loadPresets();
        // A null result, which loadPresets returns once the fragment has no activity, sends no
        // message.
        if (owner.adapter != null) {
            ((ListItemAdapter) owner.adapter).setFirstItemSpecial(grid);
            handler.sendEmptyMessage(0);
        }
    }
}
