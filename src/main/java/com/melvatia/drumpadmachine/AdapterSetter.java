/*
 * Sets a given adapter on the fragment's current list or grid view; SideMenuFragment.postAdapter
 * posts it to that view so the assignment runs on the UI thread.
 */
package com.melvatia.drumpadmachine;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

class AdapterSetter implements Runnable {
    final SideMenuFragment owner;
    final SimpleAdapter adapter;

    AdapterSetter(SideMenuFragment owner, SimpleAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (owner.listView instanceof ListView) {
            ((ListView) owner.listView).setAdapter(adapter);
        } else {
            ((GridView) owner.listView).setAdapter(adapter);
        }
    }
}
