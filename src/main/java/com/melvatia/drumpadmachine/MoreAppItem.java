/*
 * Keeps one row map of a SimpleAdapter. Refresh sets the row's "name" to the app_installed string
 * formatted with the name if the package is installed, or to the plain name otherwise, then
 * notifies the adapter so the list redraws.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.music.dashicrt.R;

import java.util.Map;

/**
 * A row of the more apps menu: refreshing it reads again whether its app is installed.
 */
class MoreAppItem implements Refreshable {
	private final Context context;
	private final SimpleAdapter adapter;
	/**
	 * This map is the one in the adapter's data list, so writing to it changes what the list
	 * shows.
	 */
	private final Map<String, String> row;
	private final String name;
	private final String packageName;

	MoreAppItem(Context context, SimpleAdapter adapter, Map<String, String> row, String name, String packageName) {
		this.context = context;
		this.adapter = adapter;
		this.row = row;
		this.name = name;
		this.packageName = packageName;
	}

	@Override
	public void refresh() {
		row.put("name", AppUtils.isAppInstalled(context, packageName)
				? context.getString(R.string.app_installed, name) : name);
		adapter.notifyDataSetChanged();
	}
}
