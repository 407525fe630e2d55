/*
 * Loads an interstitial through a TapsenseRequest, shows it in a separate activity and sends
 * impression and click tracking. load starts the request for the configured url; LoadListener
 * keeps the response's tracking urls and builds an MRAIDInterstitial from its html and size, or
 * reports a failed load. showInActivity displays that view. saveTrackers copies the urls so
 * trackImpression and trackClick can send them later through TapsenseRequest calls that have no
 * listener.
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
import com.appodeal.ads.networks.TapsenseResponse;
import com.appodeal.ads.networks.TapsenseRequest;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class TapsenseInterstitial extends InterstitialAdapter {

	static InterstitialNetwork instance;

	public static InterstitialNetwork getNetwork() {
		if (instance == null) {
			// The adapter is null when the MRAID interstitial class is missing; the network is
			// still built and cached.
			InterstitialAdapter adapter = AdUtils.classesExist(getRequiredClasses()) ? new TapsenseInterstitial() : null;
			instance = new InterstitialNetwork(getNetworkName(), getOptionalClasses(), adapter);
		}
		return instance;
	}

	public static String getNetworkName() {
		return "tapsense";
	}

	public static String[] getOptionalClasses() {
		return new String[0];
	}

	public static String[] getRequiredClasses() {
		return new String[]{"org.nexage.sourcekit.mraid.MRAIDInterstitial"};
	}

	/**
	 * Cleared at each load and set only by a complete response.
	 */
	MRAIDInterstitial mraidView;
	/**
	 * Tracking urls of the latest response. saveTrackers copies them, so a later load leaves
	 * pending tracking unchanged.
	 */
	String impressionUrl, clickUrl;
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
		// Cleared before the request so a failed load leaves no earlier view to show.
		mraidView = null;
		String url = InterstitialManager.requests.get(placement).networkConfig.getString("url");
		new TapsenseRequest(activity, new LoadListener(this), placement, requestId, url, true);
	}

	static class LoadListener implements TapsenseRequest.Listener {
		final TapsenseInterstitial owner;

		LoadListener(TapsenseInterstitial owner) {
			this.owner = owner;
		}

		@Override
		public void onFailed(int placement, int requestId) {
			InterstitialCallbacks.onFailedToLoad(placement, requestId, instance);
		}

		@Override
		public void onLoaded(TapsenseResponse response, final int placement, final int requestId) {
			try {
				// The urls are stored before the content check, so even an incomplete response
				// replaces them.
				owner.impressionUrl = response.impressionUrl;
				owner.clickUrl = response.clickUrl;
				// html, width and height are all required, and with any one null the load is
				// reported failed; unlike the other adapters, the size comes from the response,
				// not the config.
				if (response.html != null && response.width != null && response.height != null) {
					String html = response.html;
					InterstitialMraidListener listener = new InterstitialMraidListener(instance, placement, requestId);
					owner.mraidView = new MRAIDInterstitial(Appodeal.context, null, html, null, response.width, response.height, listener, listener);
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

	private String savedImpressionUrl, savedClickUrl;

	// Keeps the urls of the loaded ad for the tracking requests
	@Override
	public void saveTrackers() {
		savedImpressionUrl = impressionUrl;
		savedClickUrl = clickUrl;
	}

	/**
	 * The index is sent as the placement with request id 0, and the null listener means the result
	 * is not reported.
	 */
	@Override
	public void trackImpression(Activity activity, int index) {
		// When the response carried no impression url, no request is sent.
		if (savedImpressionUrl != null) new TapsenseRequest(activity, null, index, 0, savedImpressionUrl, false);
	}

	@Override
	public void trackClick(Activity activity, int index) {
		// The click is skipped when there is no click url.
		if (savedClickUrl != null) new TapsenseRequest(activity, null, index, 0, savedClickUrl, false);
	}

}
