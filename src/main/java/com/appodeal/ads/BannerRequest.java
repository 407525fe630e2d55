package com.appodeal.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A banner placement: its networks from the config, in order, and what it shows where.
 */
public class BannerRequest {
    public final ArrayList<JSONObject> networks;
    /** The config of the network being loaded. */
    public JSONObject networkConfig;
    /**
     * -1 until a load starts; callbacks with another index are dropped.
     */
    int index = -1;
    ViewGroup container;
    /**
     * Remembered so the next banner can have this network free its view.
     */
    BannerNetwork shown;
    View shownView;

    public BannerRequest(ArrayList<JSONObject> networks) {
        this.networks = networks;
    }
}
