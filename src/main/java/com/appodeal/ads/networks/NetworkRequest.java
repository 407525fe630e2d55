package com.appodeal.ads.networks;

import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.Appodeal;

import java.io.IOException;

/**
 * A GET of an ad server's url off the main thread; the body, or the failure, is handed back on the
 * main thread. A body that can't be read as expected counts as a failure.
 */
public abstract class NetworkRequest {
    /**
     * One handler is shared by all requests and posts every callback to the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Subclasses call this last in their constructors, after setting the fields the callbacks
     * read.
     */
    protected final void start(final String url) {
        // Each request gets a new thread; none is reused or cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = AdUtils.httpGet(url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // onBody may throw on a body it can't parse. That is logged and
                                // reported as onError.
                                onBody(body);
                            } catch (Exception e) {
                                Appodeal.logException(e);
                                onError();
                            }
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError();
                        }
                    });
                }
            }
        }).start();
    }

    protected abstract void onBody(String body) throws Exception;

    protected abstract void onError();
}
