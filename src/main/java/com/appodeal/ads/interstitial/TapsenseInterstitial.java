package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.ActivityHelper;
import com.appodeal.ads.AdCallbacks;
import com.appodeal.ads.AdLauncher;
import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.AdNetworkBase;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.networks.TapsenseAdResponse;
import com.appodeal.ads.networks.TapsenseLoadTask;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class TapsenseInterstitial extends AdNetworkBase {

	static AdNetwork instance;

	public static AdNetwork getInstance() {
		if (instance == null) {
			AdNetworkBase network = AdLauncher.isAvailable(getClassNames()) ? new TapsenseInterstitial() : null;
			instance = new AdNetwork(getName(), getPermissions(), network);
		}
		return instance;
	}

	public static String getName() {
		return "tapsense";
	}

	public static String[] getPermissions() {
		String[] permissions = {};
		return permissions;
	}

	public static String[] getClassNames() {
		String[] classNames = { "org.nexage.sourcekit.mraid.MRAIDInterstitial" };
		return classNames;
	}

	MRAIDInterstitial mraidView;
	/**
	 * Tokens of the latest response. saveTrackers copies them, so a later load leaves pending
	 * tracking unchanged.
	 */
	String firstToken, secondToken;
	private InterstitialActivity activity;

	@Override
	public InterstitialActivity getInterstitialActivity() {
		return activity;
	}

	@Override
	public void launch(Activity activity, int placement) {
		AdLauncher.launch(activity, instance, placement);
	}

	@Override
	public void load(Activity activity, final int placement, final int requestId) throws JSONException {
		mraidView = null;
		String url = AdStorage.items.get(placement).params.getString("url");
		// The tracking calls below reuse this task with no listener, request id 0 and false as the
		// last argument.
		new TapsenseLoadTask(activity, new LoadListener(TapsenseInterstitial.this), placement, requestId, url, true);
	}

	static class LoadListener implements TapsenseLoadTask.LoadListener {
		final TapsenseInterstitial owner;

		LoadListener(TapsenseInterstitial owner) {
			this.owner = owner;
		}

		@Override
		public void onFailed(int placement, int requestId) {
			AdCallbacks.onFailedToLoad(placement, requestId, instance);
		}

		@Override
		public void onLoaded(TapsenseAdResponse response, final int placement, final int requestId) {
			// Any exception while building the view is logged and reported as a failed load for
			// this request.
			try {
				owner.firstToken = response.firstToken;
				owner.secondToken = response.secondToken;
				// Markup, width and height are all required. The size fields can be null, so this
				// check reports a failed load before they are passed to the view.
				if (response.markup != null && response.width != null && response.height != null) {
					String html = response.markup;
					MraidAdListener listener = new MraidAdListener(instance, placement, requestId);
					owner.mraidView = new MRAIDInterstitial(Appodeal.context, null, html, null, response.width, response.height, listener, listener);
				} else {
					AdCallbacks.onFailedToLoad(placement, requestId, instance);
				}
			} catch (Exception e) {
				Appodeal.logException(e);
				AdCallbacks.onFailedToLoad(placement, requestId, instance);
			}
		}
	};

	@Override
	public void show(InterstitialActivity activity, int placement) {
		this.activity = activity;
		ActivityHelper.prepare(activity);
		mraidView.show(activity);
		AdCallbacks.onShown(placement, instance);
	}

	/**
	 * Copies made by saveTrackers. The tracking calls read only these fields.
	 */
	private String savedFirstToken, savedSecondToken;

	// Keeps the tokens of the loaded ad for the tracking requests
	@Override
	public void saveTrackers() {
		savedFirstToken = firstToken;
		savedSecondToken = secondToken;
	}

	@Override
	public void trackImpression(Activity activity, int index) {
		// The impression uses the first token. When the response carried none, no request is sent.
		if (savedFirstToken != null) new TapsenseLoadTask(activity, null, index, 0, savedFirstToken, false);
	}

	@Override
	public void trackClick(Activity activity, int index) {
		// The click uses the second token and is skipped when that token is null.
		if (savedSecondToken != null) new TapsenseLoadTask(activity, null, index, 0, savedSecondToken, false);
	}

}
