package com.melvatia.drumpadmachine;

import android.app.Application;

/**
 * The application base: makes the application reachable through Features.getInstance().
 */
public class DrumMachineCore extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so Features.getInstance() is set for
		// them.
		Features.application = this;
	}
}
