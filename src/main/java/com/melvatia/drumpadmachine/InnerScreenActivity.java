/*
 * Picks its content from the intent's byte extra "type". Type 3 shows only the tempo view. Any
 * other type gets a title above a list frame, and a SideMenuFragment for that type is added into
 * the frame. The purchase result from the store also comes back here and is passed to
 * PurchaseHelper.
 */
package com.melvatia.drumpadmachine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.dashicrt.R;

/**
 * A full screen of the menu: extra "type" 3 is the settings (the tempo); every other type is the
 * SideMenuFragment list of that type (1 sound packs, 5 store, 7 video, 8 samples).
 */
public class InnerScreenActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must have been put as a byte. When it is missing, 1 is used.
		byte type = getIntent().getByteExtra("type", (byte) 1);
		if (type == 3) {
			setContentView(TempoActivity.createTempoView(this));
			// Returning early skips building the title, the list frame and the fragment.
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.color.main_bg);
		TextView title = new TextView(this);
		title.setId(R.id.menuTitle);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setPadding(0, 24, 0, 24);
		root.addView(title);
		FrameLayout list = new FrameLayout(this);
		list.setId(R.id.sideMenuList);
		// A height of 0 with weight 1 makes the list fill whatever height the title leaves.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// This runs only on first creation. After a recreation the fragment manager restores the
		// earlier fragment, and adding it again would stack a second list.
		if (savedInstanceState == null) {
			SideMenuFragment fragment = new SideMenuFragment();
			fragment.setScreenType(type);
			getSupportFragmentManager().beginTransaction().add(R.id.sideMenuList, fragment).commit();
		}
	}

	/** The store's purchases answer here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This code arrives both from the buy screen and from PresetsManager.handleMenuAction,
		// which calls this method directly when billing returns no buy intent. A null data is
		// ignored.
		if (requestCode == PresetsManager.PURCHASE_REQUEST_CODE && data != null) {
			PurchaseHelper.handlePurchaseResponse(data, this);
		}
	}
}
