/*
 * Loads an interstitial through OpenxLoadTask, shows it in a separate activity and sends its
 * impression and click tracking. load starts the task for the configured url; LoadListener stores
 * the response's transaction id and tracking urls, then builds an MRAIDInterstitial from the
 * markup or reports a failed load. showInActivity displays that view. saveTrackers must run before
 * trackImpression or trackClick, which send the saved urls with the saved transaction id through
 * further OpenxLoadTask calls that have no listener.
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
import com.appodeal.ads.networks.OpenxAdResponse;
import com.appodeal.ads.networks.OpenxLoadTask;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class OpenxInterstitial extends InterstitialAdapter {

	static InterstitialNetwork instance;

	/**
	 * Creates the shared network once; the adapter is null when the MRAID interstitial class is
	 * absent, and that choice is kept for later calls.
	 */
	public static InterstitialNetwork getNetwork() {
		if (instance == null) {
			InterstitialAdapter adapter = AdUtils.classesExist(getRequiredClasses()) ? new OpenxInterstitial() : null;
			instance = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), adapter);
		}
		return instance;
	}

	public static String getNetworkName() {
		return "openx";
	}

	public static String[] getOptionalClasses() {
		return new String[0];
	}

	public static String[] getRequiredClasses() {
		return new String[]{"org.nexage.sourcekit.mraid.MRAIDInterstitial"};
	}

	/**
	 * Markup, transaction id and tracking urls of the latest response. saveTrackers copies the
	 * last three, so a later load does not change what the tracking calls send.
	 */
	String markup, transaction, impressionUrl, clickUrl;
	/**
	 * Set only when a response carries markup, and cleared together with markup at each load.
	 */
	MRAIDInterstitial mraidView;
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
		markup = null;
		mraidView = null;
		// getString throws JSONException when the placement config has no "url", ending load
		// before a request starts.
		String url = InterstitialManager.requests.get(placement).networkConfig.getString("url");
		new OpenxLoadTask(activity, new LoadListener(this), placement, requestId, url, null, true);
	}

	static class LoadListener implements OpenxLoadTask.LoadListener {
		final OpenxInterstitial owner;

		LoadListener(OpenxInterstitial owner) {
			this.owner = owner;
		}

		@Override
		public void onFailed(int placement, int requestId) {
			InterstitialCallbacks.onFailedToLoad(placement, requestId, instance);
		}

		@Override
		public void onLoaded(OpenxAdResponse response, final int placement, final int requestId) {
			try {
				// The tracker fields are copied before the markup check, so a response without
				// markup still replaces them.
				owner.transaction = response.transaction;
				owner.impressionUrl = response.impressionUrl;
				owner.clickUrl = response.clickUrl;
				// Markup is required; without it the response counts as a failed load.
				if (response.markup != null) {
					owner.markup = response.markup;
					InterstitialMraidListener listener = new InterstitialMraidListener(instance, placement, requestId);
					owner.mraidView = new MRAIDInterstitial(Appodeal.context, null, owner.markup, null, response.width, response.height, listener, listener);
				} else {
					InterstitialCallbacks.onFailedToLoad(placement, requestId, instance);
				}
			} catch (Exception e) {
				Appodeal.logException(e);
				InterstitialCallbacks.onFailedToLoad(placement, requestId, instance);
			}
		}
	}

	@Override
	public void showInActivity(InterstitialActivity activity, int placement) {
		this.activity = activity;
		ActivityHelper.prepare(activity);
		mraidView.show(activity);
		InterstitialCallbacks.onShown(placement, instance);
	}

	@Override
	public int getTimeout() {
		return 240_000;
	}

	private String savedTransaction, savedImpressionUrl, savedClickUrl;

	// Keeps the transaction id and urls of the loaded ad for the tracking requests
	@Override
	public void saveTrackers() {
		savedTransaction = transaction;
		savedImpressionUrl = impressionUrl;
		savedClickUrl = clickUrl;
	}

	/**
	 * Uses only the saved fields, which are null before the first saveTrackers; the index is
	 * passed as the placement and the request id as 0.
	 */
	@Override
	public void trackImpression(Activity activity, int index) {
		// The impression url is called with the transaction id passed alongside.
		new OpenxLoadTask(activity, null, index, 0, savedImpressionUrl, savedTransaction, false);
	}

	@Override
	public void trackClick(Activity activity, int index) {
		// The click url is called with the same transaction id.
		new OpenxLoadTask(activity, null, index, 0, savedClickUrl, savedTransaction, false);
	}
}
