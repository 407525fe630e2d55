// Stand-in for the MRAID SDK's interstitial: its html in an MRAIDView, shown over the whole
// activity; back closes it, reported as hidden.
package org.nexage.sourcekit.mraid;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class MRAIDInterstitial implements MRAIDViewListener {
    private final MRAIDView view;
    private final MRAIDInterstitialListener listener;

    public MRAIDInterstitial(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
            int width, int height, MRAIDInterstitialListener listener,
            MRAIDNativeFeatureListener nativeFeatureListener) {
        this.listener = listener;
        view = new MRAIDView(context, baseUrl, data, supportedNativeFeatures, this, nativeFeatureListener, width, height);
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        listener.mraidInterstitialLoaded(this);
    }

    public void show(Activity activity) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    listener.mraidInterstitialHide(MRAIDInterstitial.this);
                    return true;
                }
                return false;
            }
        });
        listener.mraidInterstitialShow(this);
    }
}
