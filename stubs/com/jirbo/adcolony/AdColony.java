// Stand-in for the AdColony video SDK, which can't be had here. It keeps each zone's availability,
// which changes only when the SDK reports a change (notifyAvailability), and tells its listeners.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdColony {
    static final Map<String, Boolean> available = new HashMap<String, Boolean>();
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();

    private AdColony() {
    }

    /**
     * Configuring fetches no videos here, unlike AdColony, so zones stay unavailable until
     * notifyAvailability.
     */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    public static void resume(Activity activity) {
    }

    /** A zone's videos became available or not. */
    public static void notifyAvailability(String zoneId, boolean isAvailable) {
        available.put(zoneId, isAvailable);
        for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(listeners)) {
            listener.onAdColonyAdAvailabilityChange(isAvailable, zoneId);
        }
    }
}
