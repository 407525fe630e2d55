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
import com.appodeal.ads.networks.MraidLoadTask;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class NexageInterstitial extends AdNetworkBase {

	/**
	 * Built once by getInstance. LoadListener and show report every event through this shared
	 * object.
	 */
	static AdNetwork instance;

	public static AdNetwork getInstance() {
		// The network part is null when the MRAID interstitial class is missing, and that result
		// is kept for all later calls.
		if (instance == null) {
			AdNetworkBase network = AdLauncher.isAvailable(getClassNames()) ? new NexageInterstitial() : null;
			instance = new AdNetwork(getName(), getPermissions(), network);
		}
		return instance;
	}

	public static String getName() {
		return "nexage";
	}

	public static String[] getPermissions() {
		String[] permissions = {};
		return permissions;
	}

	public static String[] getClassNames() {
		String[] classNames = { "org.nexage.sourcekit.mraid.MRAIDInterstitial" };
		return classNames;
	}

	MRAIDInterstitial interstitial;
	int width;
	int height;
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
		// Cleared first so that a view from an earlier load does not remain once a new load
		// starts.
		interstitial = null;
		String url = AdStorage.items.get(placement).params.getString("url");
		// Sizes arrive as strings in the placement params. A non-numeric value throws
		// NumberFormatException before any request is made.
		width = Integer.parseInt(AdStorage.items.get(placement).params.getString("width"));
		height = Integer.parseInt(AdStorage.items.get(placement).params.getString("height"));
		new MraidLoadTask(activity, new LoadListener(NexageInterstitial.this), placement, requestId, url);
	}

	static class LoadListener implements MraidLoadTask.LoadListener {
		final NexageInterstitial owner;

		LoadListener(NexageInterstitial owner) {
			this.owner = owner;
		}

		@Override
		public void onFailed(int placement, int requestId) {
			AdCallbacks.onFailedToLoad(placement, requestId, instance);
		}

		@Override
		public void onLoaded(String html, int placement, int requestId) {
			MraidAdListener listener = new MraidAdListener(instance, placement, requestId);
			// The size is read from the owner fields that load set, not from the response.
			owner.interstitial = new MRAIDInterstitial(Appodeal.context, null, html, null, owner.width, owner.height, listener, listener);
		}
	};

	@Override
	public void show(InterstitialActivity activity, int placement) {
		// Kept so that getInterstitialActivity returns the activity hosting the shown ad.
		this.activity = activity;
		ActivityHelper.prepare(activity);
		interstitial.show(activity);
		// onShown is reported as soon as show is called, not from a view callback.
		AdCallbacks.onShown(placement, instance);
	}
}
