package com.appodeal.ads.video;

import android.view.View;
import android.widget.AdapterView;

import com.appodeal.ads.VideoActivity;
import com.appodeal.ads.AdManager;
import com.appodeal.ads.utils.DebugNetworkItem;

class DebugAdNetwork$1
  implements AdapterView.OnItemClickListener
{
  final DebugAdNetwork network;
  final VideoActivity activity;
  final int id;

  DebugAdNetwork$1(DebugAdNetwork network, VideoActivity activity, int id)
  {
    this.network = network;
    this.activity = activity;
    this.id = id;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long rowId)
  {
    // Closes the debug screen before selection so the chosen network shows from the previous
    // activity.
    this.activity.finish();
    this.activity.overridePendingTransition(0, 0);
    // Uses the item's stored id, which is its position among the parsed entries.
    AdManager.selectNetwork(((DebugNetworkItem) parent.getAdapter().getItem(position)).index, true, this.id);
  }
}
