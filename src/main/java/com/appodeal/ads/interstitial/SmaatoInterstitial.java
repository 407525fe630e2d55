/*
 * Loads an interstitial through a SmaatoRequest and shows it in a separate activity. load parses
 * url, width and height from the placement config and sends the request with the session token;
 * LoadListener takes html and a token from the returned Pair, stores the token in SmaatoSession
 * and builds an MRAIDInterstitial sized from the config. showInActivity then displays that view
 * and reports it shown.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;
import android.util.Pair;

import com.appodeal.ads.ActivityHelper;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.InterstitialNetwork;
import com.appodeal.ads.InterstitialAdapter;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.networks.SmaatoSession;
import com.appodeal.ads.networks.SmaatoRequest;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class SmaatoInterstitial extends InterstitialAdapter {

	static InterstitialNetwork instance;

	public static InterstitialNetwork getNetwork() {
		if (instance == null) {
			// Built once; the adapter is null if the MRAID interstitial class is missing.
			InterstitialAdapter adapter = AdUtils.classesExist(getRequiredClasses()) ? new SmaatoInterstitial() : null;
			instance = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), adapter);
		}
		return instance;
	}

	public static String getNetworkName() {
		return "smaato";
	}

	public static String[] getOptionalClasses() {
		return new String[0];
	}

	public static String[] getRequiredClasses() {
		return new String[]{"org.nexage.sourcekit.mraid.MRAIDInterstitial"};
	}

	MRAIDInterstitial mraidView;
	/**
	 * Kept from load for use in onLoaded, which runs later; each load overwrites them.
	 */
	int width;
	int height;
	private InterstitialActivity activity;

	@Override
	public InterstitialActivity getActivity() {
		return activity;
	}

	@Override
	public void show(Activity activity, int placement) {
		AdUtils.startInterstitialActivity(activity, instance, placement);
	}

	@Override
	public void load(Activity activity, final int placement, final int requestId) throws JSONException {
		// Cleared first so a failed or pending request leaves no earlier view in place.
		mraidView = null;
		String url = InterstitialManager.requests.get(placement).networkConfig.getString("url");
		width = Integer.parseInt(InterstitialManager.requests.get(placement).networkConfig.getString("width"));
		height = Integer.parseInt(InterstitialManager.requests.get(placement).networkConfig.getString("height"));
		// SmaatoSession.token stays null until a response has supplied one.
		new SmaatoRequest(activity, new LoadListener(this), placement, requestId, url, SmaatoSession.token);
	}

	static class LoadListener implements SmaatoRequest.Listener {
		final SmaatoInterstitial owner;

		LoadListener(SmaatoInterstitial owner) {
			this.owner = owner;
		}

		@Override
		public void onFailed(int placement, int requestId) {
			InterstitialCallbacks.onFailedToLoad(placement, requestId, instance);
		}

		@Override
		public void onLoaded(Pair pair, int placement, int requestId) {
			// The first token received is kept for all later requests
			if (SmaatoSession.token == null && pair.second != null) SmaatoSession.token = (String) pair.second;
			// pair.first is cast to String as the html, and pair.second, when set, is the token.
			// Unlike the failure path, a successful load is not reported here but through the
			// InterstitialMraidListener built with this placement and request id.
			String html = (String) pair.first;
			InterstitialMraidListener listener = new InterstitialMraidListener(instance, placement, requestId);
			owner.mraidView = new MRAIDInterstitial(Appodeal.context, null, html, null, owner.width, owner.height, listener, listener);
		}
	}

	@Override
	public void showInActivity(InterstitialActivity activity, int placement) {
		// Kept so that getActivity returns the activity hosting the shown ad.
		this.activity = activity;
		ActivityHelper.prepare(activity);
		mraidView.show(activity);
		InterstitialCallbacks.onShown(placement, instance);
	}
}
