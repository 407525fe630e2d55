/*
 * Helpers for video ads: a permission check against the app context, and the launch of
 * VideoActivity for a unit, with the unit's name and the placement id as extras.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AdLauncher {
    /** True when the app holds every permission. */
    public static boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission that is not granted; an empty array gives true.
            if (Appodeal.context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens VideoActivity for the unit's ad of placement id. */
    public static void showAd(Activity activity, AdUnit unit, int id) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("unit", unit.name);
        intent.putExtra("id", id);
        activity.startActivity(intent);
        // Zero resources turn off the transition animation.
        activity.overridePendingTransition(0, 0);
    }
}
