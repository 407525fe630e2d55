package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * Hosts a video unit's ad (extra "unit") of placement extra "id": a black screen under the
 * network's video, or the network's debug list.
 */
public class VideoActivity extends Activity {
    /**
     * Public so a network's showDebugList can add its views over the black background.
     */
    public RelativeLayout layout;
    private AdUnit unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);
        unit = AdManager.find(getIntent().getStringExtra("unit"));
        // Without a unit or its network there is nothing to host, so the screen closes at once.
        if (unit == null || unit.network == null) {
            finish();
            return;
        }
        // Set before showDebugList runs, so the unit's state already points here during it.
        unit.getState().activity = this;
        // The placement is 0 when the intent has no "id".
        unit.network.showDebugList(this, getIntent().getIntExtra("id", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if still this screen; a newer VideoActivity of the same unit may have
        // replaced it.
        if (unit != null && unit.getState().activity == this) {
            unit.getState().activity = null;
        }
    }
}
