// Stand-in for the coin wallet's server and the sign-in it needs, which can't be had here: nobody is
// ever signed in, and every request fails as unreachable (code 1), answered later on the main
// thread as a server's answer would be.
package com.melvatia.wallet;

import android.os.Handler;
import android.os.Looper;

public final class WalletServer {
    public static final int UNREACHABLE = 1;

    public interface Callback {
        void onResponse(String body);

        void onFailure(int code);
    }

    private WalletServer() {
    }

    public static boolean isSignedIn() {
        return false;
    }

    public static void request(String action, String payload, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(UNREACHABLE);
            }
        });
    }
}
