package com.appodeal.ads.interstitial;

import android.app.Activity;
import android.util.Pair;

import com.appodeal.ads.ActivityHelper;
import com.appodeal.ads.AdCallbacks;
import com.appodeal.ads.AdLauncher;
import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.AdNetworkBase;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.networks.SmaatoConfig;
import com.appodeal.ads.networks.SmaatoLoadTask;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class SmaatoInterstitial extends AdNetworkBase {

	static AdNetwork instance;

	public static AdNetwork getInstance() {
		if (instance == null) {
			AdNetworkBase network = AdLauncher.isAvailable(getClassNames()) ? new SmaatoInterstitial() : null;
			instance = new AdNetwork(getName(), getPermissions(), network);
		}
		return instance;
	}

	public static String getName() {
		return "smaato";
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
		// Cleared so that a view from a previous load does not survive a new load call.
		mraidView = null;
		String url = AdStorage.items.get(placement).params.getString("url");
		// Sizes arrive as strings in the placement params. A non-numeric value throws
		// NumberFormatException before the request is sent.
		width = Integer.parseInt(AdStorage.items.get(placement).params.getString("width"));
		height = Integer.parseInt(AdStorage.items.get(placement).params.getString("height"));
		// Sends the shared token, which stays null until a response supplies one.
		new SmaatoLoadTask(activity, new LoadListener(SmaatoInterstitial.this), placement, requestId, url, SmaatoConfig.token);
	}

	static class LoadListener implements SmaatoLoadTask.PairLoadListener {
		final SmaatoInterstitial owner;

		LoadListener(SmaatoInterstitial owner) {
			this.owner = owner;
		}

		@Override
		public void onFailed(int placement, int requestId) {
			AdCallbacks.onFailedToLoad(placement, requestId, instance);
		}

		@Override
		public void onLoaded(Pair pair, int placement, int requestId) {
			// The first token received is kept for all later requests
			if (SmaatoConfig.token == null && pair.second != null) SmaatoConfig.token = (String) pair.second;
			// pair.first is the ad HTML. The token is taken from pair.second above.
			String html = (String) pair.first;
			MraidAdListener listener = new MraidAdListener(instance, placement, requestId);
			// The size comes from the owner fields set by load, not from the response.
			owner.mraidView = new MRAIDInterstitial(Appodeal.context, null, html, null, owner.width, owner.height, listener, listener);
		}
	};

	@Override
	public void show(InterstitialActivity activity, int placement) {
		// Kept so that getInterstitialActivity returns the activity hosting the shown ad.
		this.activity = activity;
		ActivityHelper.prepare(activity);
		mraidView.show(activity);
		// onShown is reported right after show is called, not from a view callback.
		AdCallbacks.onShown(placement, instance);
	}
}
