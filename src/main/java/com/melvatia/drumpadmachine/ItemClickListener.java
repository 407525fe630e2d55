/*
 * Forwards item clicks from the fragment's list or grid to SideMenuFragment.handleItemClick,
 * casting the parent to AbsListView since both view kinds extend it.
 */
package com.melvatia.drumpadmachine;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final SideMenuFragment owner;

    ItemClickListener(SideMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        owner.handleItemClick((AbsListView) parent, v, position, id);
    }
}
