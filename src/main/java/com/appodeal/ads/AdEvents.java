/*
 * Each event carries the placement id, and load results also carry the index of the network that
 * was asked. A result from a network that is no longer the placement's current one is dropped. A
 * loaded unit is stored in the placement's AdNetworkData and shown at once if AdManager.show was
 * waiting for it. A failure asks AdManager.selectNetwork for the next index, and a show clears the
 * stored unit so the next show loads again.
 */
package com.appodeal.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the video networks report, from any thread; each event is handled on the main thread and
 * passed to the listener.
 */
public class AdEvents {
    public interface Listener {
        void onLoaded(int id);

        void onFailedToLoad(int id);

        void onShown(int id);

        void onFinished(int id);

        void onClosed(int id);
    }

    /**
     * May be null; every event checks it before calling.
     */
    public static Listener listener;
    /**
     * Bound to the main looper, so every posted event runs on the main thread in the order it was
     * posted.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void onLoaded(final int id, final int index, final AdUnit unit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdNetworkData data = AdManager.adNetworkData.get(id);
                // Drops late reports: if selectNetwork has moved on to index 2, a report from
                // index 1 finds data.index == 2 and is ignored.
                if (data.index != index) {
                    return;
                }
                data.loaded = unit;
                if (listener != null) {
                    listener.onLoaded(id);
                }
                if (data.showWhenLoaded) {
                    // Cleared before showing, so a second load of this placement is not shown on
                    // its own.
                    data.showWhenLoaded = false;
                    // Appodeal.currentActivity is the activity that AdManager.show last recorded.
                    unit.network.show(Appodeal.currentActivity, id, index);
                }
            }
        });
    }

    /** A failed load moves on to the next network, unless the network was picked by hand. */
    public static void onFailedToLoad(final int id, final int index, AdUnit unit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdNetworkData data = AdManager.adNetworkData.get(id);
                if (data.index != index) {
                    return;
                }
                if (listener != null) {
                    listener.onFailedToLoad(id);
                }
                if (!data.manual) {
                    // Past the end of the list, selectNetwork clears showWhenLoaded and loads
                    // nothing.
                    AdManager.selectNetwork(index + 1, false, id);
                }
            }
        });
    }

    public static void onShown(final int id, AdUnit unit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared so the next AdManager.show loads a new video instead of showing this one
                // again.
                AdManager.adNetworkData.get(id).loaded = null;
                if (listener != null) {
                    listener.onShown(id);
                }
            }
        });
    }

    public static void onFinished(final int id, AdUnit unit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished(id);
                }
            }
        });
    }

    public static void onClosed(final int id, AdUnit unit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClosed(id);
                }
            }
        });
    }
}
