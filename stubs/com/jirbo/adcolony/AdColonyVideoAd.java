// Stand-in for AdColony's video ad of a zone. Showing a ready video starts it and, once it has
// played, ends the attempt as watched unless the viewer skipped it; an unready one ends unshown.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener adListener) {
        listener = adListener;
        return this;
    }

    public boolean isReady() {
        return Boolean.TRUE.equals(AdColony.available.get(zoneId));
    }

    public void show() {
        shown = isReady();
        skipped = false;
        if (!shown) {
            listener.onAdColonyAdAttemptFinished(this);
            return;
        }
        listener.onAdColonyAdStarted(this);
        // No video plays; the attempt ends at the next main-loop turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
            }
        });
    }

    /** The viewer skips the playing video. */
    public void skip() {
        skipped = true;
    }
}
