/*
 * Shared helpers for the ad networks. They check whether an SDK is present by class name, open
 * InterstitialActivity with extras "network" and "placement", read the display density, and open a
 * link in another app. They also run a blocking HTTP GET that returns the body as UTF-8 text.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdUtils {
    /** True when every class can be loaded, so the network's SDK is there. */
    public static boolean classesExist(String[] classNames) {
        for (String className : classNames) {
            try {
                // Class.forName also initializes the class it loads.
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                // Stops at the first missing class; an empty array gives true.
                return false;
            }
        }
        return true;
    }

    /** Opens InterstitialActivity, which shows the network's ad of the placement. */
    public static void startInterstitialActivity(Activity activity, InterstitialNetwork network, int placement) {
        Intent intent = new Intent(activity, InterstitialActivity.class);
        intent.putExtra("network", network.name);
        intent.putExtra("placement", placement);
        activity.startActivity(intent);
        // Zero resources turn off the transition animation.
        activity.overridePendingTransition(0, 0);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static void openUrl(Activity activity, String url) {
        try {
            // With no app to handle ACTION_VIEW for the url, the error is logged and not thrown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Appodeal.logException(e);
        }
    }

    /** The body of a GET of url; a status other than 200 fails. */
    public static String httpGet(String url) throws IOException {
        // Blocking network call; Android throws NetworkOnMainThreadException if it runs on the
        // main thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is read in 8192-byte chunks and held fully in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on both the return and the exception paths.
            connection.disconnect();
        }
    }
}
