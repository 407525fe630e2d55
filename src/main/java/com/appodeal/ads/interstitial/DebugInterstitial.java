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
import com.appodeal.ads.InterstitialRequest;
import com.appodeal.ads.utils.DebugNetworkAdapter;
import com.appodeal.ads.utils.DebugNetworkItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interstitial that lists the configured networks so one can be picked by hand and loaded.
 */
public class DebugInterstitial extends InterstitialAdapter {
    private static InterstitialNetwork network;

    public static InterstitialNetwork getNetwork() {
        if (network == null) {
            DebugInterstitial debugInterstitial = null;
            if (AdUtils.classesExist(getRequiredClasses())) {
                debugInterstitial = new DebugInterstitial();
            }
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
    public void load(Activity activity, int i, int i2) {
        // the debug list needs no loading, it is opened right away
        AdUtils.startInterstitialActivity(activity, network, i);
    }

    @Override
    public void show(Activity activity, int i) {
    }

    @Override
    public boolean loadsWithoutRequest() {
        return true;
    }

    @Override
    public void showInActivity(InterstitialActivity interstitialActivity, int i) {
        // Running index over both lists; skipped entries do not advance it, so indexes stay
        // contiguous.
        int i2 = 0;
        ArrayList arrayList = new ArrayList();
        // Precache entries are added first, flagged true, so their indexes come before those of
        // the second list.
        Iterator it = ((InterstitialRequest) InterstitialManager.requests.get(i)).precacheNetworks.iterator();
        while (it.hasNext()) {
            JSONObject jSONObject = (JSONObject) it.next();
            try {
                // package_name must contain a colon; with none, split[1] throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String[] split = jSONObject.getString("package_name").split(":");
                // A missing "offer" key counts as false.
                if (!jSONObject.has("offer") || !jSONObject.getBoolean("offer")) {
                    arrayList.add(new DebugNetworkItem(i2, split[0], split[1], jSONObject.getString("ecpm"), true, false));
                } else {
                    arrayList.add(new DebugNetworkItem(i2, split[0], split[1], jSONObject.getString("ecpm"), true, true));
                }
                i2++;
            } catch (JSONException e) {
                Appodeal.logException(e);
            }
        }
        // Regular networks follow, flagged false, continuing the same index.
        Iterator it2 = ((InterstitialRequest) InterstitialManager.requests.get(i)).networks.iterator();
        while (it2.hasNext()) {
            JSONObject jSONObject2 = (JSONObject) it2.next();
            try {
                String[] split2 = jSONObject2.getString("package_name").split(":");
                if (!jSONObject2.has("offer") || !jSONObject2.getBoolean("offer")) {
                    arrayList.add(new DebugNetworkItem(i2, split2[0], split2[1], jSONObject2.getString("ecpm"), false, false));
                } else {
                    arrayList.add(new DebugNetworkItem(i2, split2[0], split2[1], jSONObject2.getString("ecpm"), false, true));
                }
                i2++;
            } catch (JSONException e2) {
                Appodeal.logException(e2);
            }
        }
        ListView listView = new ListView(interstitialActivity);
        listView.setAdapter(new DebugNetworkAdapter(interstitialActivity, arrayList));
        listView.setOnItemClickListener(new DebugItemClickListener(this, interstitialActivity, i));
        listView.setOnItemLongClickListener(new DebugItemLongClickListener(this));
        interstitialActivity.layout = new RelativeLayout(interstitialActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        interstitialActivity.layout.setLayoutParams(layoutParams);
        // Opaque black background filling the whole activity.
        interstitialActivity.layout.setBackgroundColor(Color.parseColor("#FF000000"));
        interstitialActivity.layout.addView(listView);
        interstitialActivity.setContentView(interstitialActivity.layout);
    }
}
