// Stand-in for the MRAID SDK's ad view: an HTML ad in a WebView. It reports the ad loaded once its
// html is in the view, and a tap on the ad as opening the ad's first link.
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MRAIDView extends FrameLayout {
    private final WebView webView;
    private final String link;

    public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
            final MRAIDViewListener listener, final MRAIDNativeFeatureListener nativeFeatureListener,
            int width, int height) {
        super(context);
        webView = new WebView(context);
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Matcher href = Pattern.compile("href=[\"']([^\"']+)[\"']").matcher(data);
        link = href.find() ? href.group(1) : null;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (link != null && nativeFeatureListener != null) {
                    nativeFeatureListener.mraidNativeFeatureOpenBrowser(link);
                }
            }
        });
        // Reported at the next main-loop turn, not when the WebView finishes the page as in the
        // SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.mraidViewLoaded(MRAIDView.this);
            }
        });
    }

    /** Touches go to the ad as a whole, not to the page inside it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    public void destroy() {
        removeAllViews();
        webView.destroy();
    }
}
