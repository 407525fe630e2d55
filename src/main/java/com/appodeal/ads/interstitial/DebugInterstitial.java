/*
 * Shows a debug picker listing every configured interstitial network for a placement instead of a
 * real ad. load opens the interstitial activity right away. showInActivity fills that activity
 * with a ListView of DebugNetworkItem rows, listing the precache networks first and then the
 * regular networks, numbered by one running index. A tap maps that index back to the right list
 * and loads the chosen network, and a long press toggles the adapter's mode.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAdapter;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.InterstitialNetwork;
import com.appodeal.ads.utils.DebugNetworkAdapter;
import com.appodeal.ads.utils.DebugNetworkItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugInterstitial extends InterstitialAdapter {
    /**
     * Private, unlike the other adapters' network fields, so it is reached only through
     * getNetwork.
     */
    private static InterstitialNetwork network;

    public static InterstitialNetwork getNetwork() {
        if (network == null) {
            DebugInterstitial debugInterstitial = null;
            if (AdUtils.classesExist(getRequiredClasses())) {
                debugInterstitial = new DebugInterstitial();
            }
            // Built once with an empty optional class list; the adapter is null if the required
            // class check fails.
            network = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), debugInterstitial);
        }
        return network;
    }

    public static String getNetworkName() {
        return "debug";
    }

    public static String[] getOptionalClasses() {
        return new String[0];
    }

    public static String[] getRequiredClasses() {
        return new String[0];
    }

    @Override
    public void load(Activity activity, int placement, int index) {
        // the debug list needs no loading, it is opened right away
        AdUtils.startInterstitialActivity(activity, network, placement);
    }

    /**
     * Does nothing, because load has already opened the activity.
     */
    @Override
    public void show(Activity activity, int placement) {
    }

    @Override
    public boolean loadsWithoutRequest() {
        // Returns true, since load opens the activity without any network request.
        return true;
    }

    @Override
    public void showInActivity(InterstitialActivity interstitialActivity, int placement) {
        // A running index shared by both loops, so regular networks continue after the precache
        // ones; for example, with 2 precache entries the first regular network gets index 2.
        // Entries that throw JSONException add no row and do not advance the index.
        int index = 0;
        ArrayList items = new ArrayList();
        Iterator it = InterstitialManager.requests.get(placement).precacheNetworks.iterator();
        while (it.hasNext()) {
            JSONObject config = (JSONObject) it.next();
            try {
                // package_name must contain a colon; with none, packageParts[1] throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String[] packageParts = config.getString("package_name").split(":");
                // The fifth argument marks precache entries (true here, false in the second loop);
                // the sixth is true only when offer is present and true.
                if (!config.has("offer") || !config.getBoolean("offer")) {
                    items.add(new DebugNetworkItem(index, packageParts[0], packageParts[1], config.getString("ecpm"), true, false));
                } else {
                    items.add(new DebugNetworkItem(index, packageParts[0], packageParts[1], config.getString("ecpm"), true, true));
                }
                index++;
            } catch (JSONException e) {
                Appodeal.logException(e);
            }
        }
        // Regular networks follow, continuing the same index from where the precache loop stopped.
        Iterator it2 = InterstitialManager.requests.get(placement).networks.iterator();
        while (it2.hasNext()) {
            JSONObject config = (JSONObject) it2.next();
            try {
                String[] packageParts = config.getString("package_name").split(":");
                if (!config.has("offer") || !config.getBoolean("offer")) {
                    items.add(new DebugNetworkItem(index, packageParts[0], packageParts[1], config.getString("ecpm"), false, false));
                } else {
                    items.add(new DebugNetworkItem(index, packageParts[0], packageParts[1], config.getString("ecpm"), false, true));
                }
                index++;
            } catch (JSONException e) {
                Appodeal.logException(e);
            }
        }
        // The click listener gets the activity and placement so it can close the picker and load
        // the chosen network; the long-click listener only toggles the adapter.
        ListView listView = new ListView(interstitialActivity);
        listView.setAdapter(new DebugNetworkAdapter(interstitialActivity, items));
        listView.setOnItemClickListener(new DebugItemClickListener(this, interstitialActivity, placement));
        listView.setOnItemLongClickListener(new DebugItemLongClickListener(this));
        // A new full-screen black RelativeLayout is stored on the activity's layout field, then
        // set as its content view.
        interstitialActivity.layout = new RelativeLayout(interstitialActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        interstitialActivity.layout.setLayoutParams(layoutParams);
        interstitialActivity.layout.setBackgroundColor(Color.parseColor("#FF000000"));
        interstitialActivity.layout.addView(listView);
        interstitialActivity.setContentView(interstitialActivity.layout);
    }
}
