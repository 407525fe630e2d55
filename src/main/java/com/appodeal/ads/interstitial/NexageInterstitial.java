/*
 * Loads an MRAID interstitial in two steps and shows it in a separate activity. load reads url,
 * width and height from the placement's network config and starts an MraidLoadTask, whose
 * LoadListener either reports a failed load or builds an MRAIDInterstitial from the returned html
 * with an InterstitialMraidListener tied to the placement and request id. show only starts the
 * host activity, and showInActivity then displays the stored interstitial and reports it shown.
 * Every event goes through the one InterstitialNetwork built by getNetwork.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.ActivityHelper;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.InterstitialNetwork;
import com.appodeal.ads.InterstitialAdapter;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.networks.MraidLoadTask;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class NexageInterstitial extends InterstitialAdapter {

	/**
	 * Built once by getNetwork. LoadListener and show report every event through this shared
	 * object.
	 */
	static InterstitialNetwork instance;

	public static InterstitialNetwork getNetwork() {
		// The adapter is null when the MRAID interstitial class is missing, and that result
		// is kept for all later calls.
		if (instance == null) {
			InterstitialAdapter adapter = AdUtils.classesExist(getRequiredClasses()) ? new NexageInterstitial() : null;
			instance = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), adapter);
		}
		return instance;
	}

	public static String getNetworkName() {
		return "nexage";
	}

	public static String[] getOptionalClasses() {
		return new String[0];
	}

	/**
	 * Whether this class can be loaded decides, in getNetwork, if the network gets an adapter at
	 * all.
	 */
	public static String[] getRequiredClasses() {
		return new String[]{"org.nexage.sourcekit.mraid.MRAIDInterstitial"};
	}

	/**
	 * Built in LoadListener.onLoaded and cleared at the start of each load, so it holds only the
	 * ad of the latest request.
	 */
	MRAIDInterstitial interstitial;
	/**
	 * Parsed in load and read later by onLoaded, so each load overwrites them; a config "width" of
	 * "320" gives 320.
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
		interstitial = null;
		// getString throws JSONException when a key is missing and parseInt throws on a
		// non-numeric value, so a bad config ends load before any request is sent.
		String url = InterstitialManager.requests.get(placement).networkConfig.getString("url");
		width = Integer.parseInt(InterstitialManager.requests.get(placement).networkConfig.getString("width"));
		height = Integer.parseInt(InterstitialManager.requests.get(placement).networkConfig.getString("height"));
		new MraidLoadTask(activity, new LoadListener(this), placement, requestId, url);
	}

	static class LoadListener implements MraidLoadTask.LoadListener {
		final NexageInterstitial owner;

		LoadListener(NexageInterstitial owner) {
			this.owner = owner;
		}

		@Override
		public void onFailed(int placement, int requestId) {
			InterstitialCallbacks.onFailedToLoad(placement, requestId, instance);
		}

		@Override
		public void onLoaded(String html, int placement, int requestId) {
			InterstitialMraidListener listener = new InterstitialMraidListener(instance, placement, requestId);
			owner.interstitial = new MRAIDInterstitial(Appodeal.context, null, html, null, owner.width, owner.height, listener, listener);
		}
	}

	@Override
	public void showInActivity(InterstitialActivity activity, int placement) {
		// Kept so that getActivity returns the activity hosting the shown ad.
		this.activity = activity;
		ActivityHelper.prepare(activity);
		interstitial.show(activity);
		InterstitialCallbacks.onShown(placement, instance);
	}
}
