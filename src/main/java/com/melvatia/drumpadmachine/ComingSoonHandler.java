/*
 * Runs on the thread that created it once the background preset load signals completion, shows the
 * adapter PresetLoader stored in the fragment and adds one inactive "more presets are coming" row
 * below the list.
 */
package com.melvatia.drumpadmachine;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.dashicrt.R;

class ComingSoonHandler extends Handler {
    final SideMenuFragment owner;
    final ViewGroup parentView;
    final LayoutInflater inflater;

    ComingSoonHandler(SideMenuFragment owner, ViewGroup parentView, LayoutInflater inflater) {
        super();
        this.owner = owner;
        this.parentView = parentView;
        this.inflater = inflater;
    }

    @Override
    public void handleMessage(Message message) {
        owner.showAdapter(owner.adapter);
        LinearLayout parentLayout = (LinearLayout) parentView.findViewById(R.id.menuListParentView);
        // The row is inflated without a parent, so its root layout params are not applied and the
        // LinearLayout's defaults are used; each handled message appends one more row.
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.list_inactive_item, null);
        parentLayout.addView(itemView);
        TextView nameView = (TextView) itemView.findViewById(R.id.itemName);
        nameView.setText(R.string.more_presets_are_coming);
    }
}
