package com.appodeal.ads;

/**
 * Whether a video network has a video to show.
 */
public enum AvailabilityState {
    UNKNOWN, AVAILABLE, NOT_AVAILABLE_AFTER_DELAY
}
