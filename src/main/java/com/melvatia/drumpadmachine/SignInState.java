package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The sign-in state of the wallet's account, and the store pages of the other apps. Sign-in is a
 * service that can't be had here: the state is always 0, signed out.
 */
final class SignInState {
	private SignInState() {
	}

	/**
	 * Always 0, signed out, so callers never see a signed-in account.
	 */
	static int getState() {
		return 0;
	}

	static void openDPMStorePage(Activity activity) {
		openStorePage(activity, "com.melvatia.drumpadmachine");
	}

	static void openDubstepStorePage(Activity activity) {
		openStorePage(activity, "com.melvatia.dubstepdrumpadmachine");
	}

	static void openTrapStorePage(Activity activity) {
		openStorePage(activity, "com.melvatia.trapdrumpadmachine");
	}

	/**
	 * The market: link opens the Play Store app. Where no app handles that scheme, the same page
	 * opens on the web instead.
	 */
	static void openStorePage(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
