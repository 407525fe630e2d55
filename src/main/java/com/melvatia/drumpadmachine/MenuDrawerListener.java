/*
 * Keeps the side drawer locked shut while it is closed and unlocked while it is open. It resets
 * the side menu when the drawer closes and resets the scenes when a drag starts.
 */
package com.melvatia.drumpadmachine;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class MenuDrawerListener implements DrawerLayout.DrawerListener {

	final MainActivity activity;
	final DrawerLayout layout;

	MenuDrawerListener(MainActivity a, DrawerLayout l) {
		activity = a;
		layout = l;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// While locked closed, a swipe cannot open the drawer; only code can.
		layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		activity.resetSideMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onDrawerSlide(View drawerView, float offset) {
	}

	@Override
	public void onDrawerStateChanged(int state) {
		if (state == DrawerLayout.STATE_DRAGGING) {
			activity.firstScene.reset();
			// The second scene is reset only when more than one scene exists.
			if (activity.sceneCount > 1)
				activity.secondScene.reset();
		}
	}

}
