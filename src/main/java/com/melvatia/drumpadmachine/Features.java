package com.melvatia.drumpadmachine;

import android.app.Application;

/**
 * Switches of the app and the application instance.
 */
public final class Features {
	/** The coin wallet UI is on. */
	static boolean enabled = true;
	/**
	 * Null until DrumMachineCore.onCreate sets it.
	 */
	static Application application;

	private Features() {
	}

	public static Application getInstance() {
		return application;
	}

	/** Screens and events are reported to analytics. */
	static boolean isTracking() {
		// Always on.
		return true;
	}
}
