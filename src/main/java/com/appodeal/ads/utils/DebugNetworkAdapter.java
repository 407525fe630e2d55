/*
 * Draws each DebugNetworkItem as one text row, either its name alone or its details, with precache
 * networks in yellow.
 */
package com.appodeal.ads.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The debug list's rows: the network's name, or in detail its version, ecpm and kind.
 */
public class DebugNetworkAdapter extends ArrayAdapter<DebugNetworkItem> {
    /**
     * Starts false, so rows show names only until toggleMode is called.
     */
    private boolean detailed;

    public DebugNetworkAdapter(Context context, List<DebugNetworkItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is simple_list_item_1, whose view is a TextView, so the cast holds.
        TextView row = (TextView) super.getView(position, convertView, parent);
        DebugNetworkItem item = getItem(position);
        row.setTextColor(item.precache ? Color.YELLOW : Color.WHITE);
        // For example, name a, version 1, ecpm 2, precache and not offer gives a yellow row
        // reading "a 1 ecpm 2 precache".
        row.setText(detailed ? item.name + " " + item.version + " ecpm " + item.ecpm
                + (item.precache ? " precache" : "") + (item.offer ? " offer" : "") : item.name);
        return row;
    }

    /** Switches between names only and the details. */
    public void toggleMode() {
        detailed = !detailed;
        notifyDataSetChanged();
    }
}
