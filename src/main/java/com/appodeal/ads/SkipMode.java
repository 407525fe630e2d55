/*
 * The two modes a video ad can be shown in: skippable or not.
 */
package com.appodeal.ads;

public enum SkipMode {
    SKIPPABLE, NONSKIPPABLE
}
