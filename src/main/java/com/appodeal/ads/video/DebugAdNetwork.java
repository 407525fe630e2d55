/*
 * Acts as a debug video network that shows no ad itself. Instead it lists the configured ad
 * entries for a placement in a full-screen black ListView. Tapping an entry closes the debug
 * activity and asks AdManager to select that entry, while a long press toggles the adapter's mode.
 * One AdUnit is created lazily and shared through a static field.
 */
package com.appodeal.ads.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdLauncher;
import com.appodeal.ads.AdManager;
import com.appodeal.ads.AdNetworkData;
import com.appodeal.ads.AdUnit;
import com.appodeal.ads.VideoActivity;
import com.appodeal.ads.VideoNetwork;
import com.appodeal.ads.utils.DebugNetworkAdapter;
import com.appodeal.ads.utils.DebugNetworkItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugAdNetwork extends VideoNetwork
{
  private static AdUnit adUnit;

  public static AdUnit getAdUnit()
  {
    // The unit is built once and cached. If the permission check fails, it is created with a null
    // network.
    if (adUnit == null)
    {
      DebugAdNetwork network = AdLauncher.hasPermissions(getRequiredPermissions()) ? new DebugAdNetwork() : null;
      adUnit = new AdUnit(getName(), getRequiredActivities(), network);
    }
    return adUnit;
  }

  public static String getName()
  {
    return "debug_video";
  }

  public static String[] getRequiredActivities()
  {
    return new String[0];
  }

  public static String[] getRequiredPermissions()
  {
    return new String[0];
  }

  @Override
  public void onPrepare(Activity activity, int id)
  {
  }

  @Override
  public void show(Activity activity, int id, int index)
  {
    // Relies on getAdUnit having already set the static adUnit.
    AdLauncher.showAd(activity, adUnit, id);
  }

  @Override
  public void showDebugList(VideoActivity activity, int id)
  {
    // The position counts only entries that parsed successfully, so a skipped entry leaves no gap.
    // For example, if the second of three entries lacks "ecpm", the third gets index 1.
    int position = 0;
    ArrayList items = new ArrayList<>();
    // Iterates, in stored order, the ad entries recorded for this placement id.
    for (JSONObject network : (ArrayList<JSONObject>) ((AdNetworkData) AdManager.adNetworkData.get(id)).ads)
    {
      try
      {
        // The value is split on ':' into the two labels shown, so it must contain a colon.
        String[] packageParts = network.getString("package_name").split(":");
        // The final offer argument is true only when "offer" is present and true.
        items.add(network.has("offer") && network.getBoolean("offer")
            ? new DebugNetworkItem(position, packageParts[0], packageParts[1], network.getString("ecpm"), false, true)
            : new DebugNetworkItem(position, packageParts[0], packageParts[1], network.getString("ecpm"), false, false));
        position++;
      }
      catch (JSONException exception)
      {
        Appodeal.logException(exception);
      }
    }
    ListView listView = new ListView(activity);
    listView.setAdapter(new DebugNetworkAdapter(activity, items));
    listView.setOnItemClickListener(new ItemClickListener(this, activity, id));
    listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    // A new layout replaces the activity's layout, fills its parent with an opaque black
    // background and holds only the list.
    activity.layout = new RelativeLayout(activity);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    activity.layout.setLayoutParams(layoutParams);
    activity.layout.setBackgroundColor(Color.parseColor("#FF000000"));
    activity.layout.addView(listView);
    activity.setContentView(activity.layout);
  }

  @Override
  public boolean isFullscreen()
  {
    return true;
  }

  @Override
  public boolean isSkippable()
  {
    return true;
  }

  static class ItemClickListener
    implements AdapterView.OnItemClickListener
  {
    final DebugAdNetwork network;
    final VideoActivity activity;
    final int id;

    ItemClickListener(DebugAdNetwork network, VideoActivity activity, int id)
    {
      this.network = network;
      this.activity = activity;
      this.id = id;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long rowId)
    {
      // The debug screen is closed without an animation before the chosen entry is handed to
      // AdManager.
      this.activity.finish();
      this.activity.overridePendingTransition(0, 0);
      // Uses the item's stored index, which is its position among the parsed entries.
      AdManager.selectNetwork(((DebugNetworkItem) parent.getAdapter().getItem(position)).index, true, this.id);
    }
  }

  static class ItemLongClickListener
    implements AdapterView.OnItemLongClickListener
  {
    final DebugAdNetwork network;

    ItemLongClickListener(DebugAdNetwork network)
    {
      this.network = network;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long rowId)
    {
      ((DebugNetworkAdapter) parent.getAdapter()).toggleMode();
      // Returning true consumes the long press, so no item click is delivered for it.
      return true;
    }
  }
}
