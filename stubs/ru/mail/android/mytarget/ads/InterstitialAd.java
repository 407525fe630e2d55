// Stand-in for the myTarget interstitial SDK. Its ad server can't be had here, so every load
// answers, later on the main thread, that there is no ad.
package ru.mail.android.mytarget.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismissDialog(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAd("no ad", InterstitialAd.this);
            }
        });
    }

    /**
     * Does nothing, and no ad ever loads for it to show.
     */
    public void show() {
    }
}
