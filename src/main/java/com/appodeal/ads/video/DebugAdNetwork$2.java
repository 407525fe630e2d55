package com.appodeal.ads.video;

import android.view.View;
import android.widget.AdapterView;

import com.appodeal.ads.utils.DebugNetworkAdapter;

class DebugAdNetwork$2
  implements AdapterView.OnItemLongClickListener
{
  final DebugAdNetwork network;

  DebugAdNetwork$2(DebugAdNetwork network)
  {
    this.network = network;
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long rowId)
  {
    ((DebugNetworkAdapter) parent.getAdapter()).toggleMode();
    // Returning true consumes the long press, so no click also fires.
    return true;
  }
}
