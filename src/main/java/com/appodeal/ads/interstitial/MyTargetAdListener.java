package com.appodeal.ads.interstitial;

import ru.mail.android.mytarget.ads.InterstitialAd;

import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.InterstitialNetwork;

/**
 * Forwards myTarget interstitial events to InterstitialCallbacks. Only load results carry the request id, so
 * clicks and closes are reported by placement alone.
 */
class MyTargetAdListener implements InterstitialAd.InterstitialAdListener {
	private final InterstitialNetwork ad;
	private final int placement;
	private final int requestId;

	MyTargetAdListener(InterstitialNetwork ad, int placement, int requestId) {
		this.ad = ad;
		this.placement = placement;
		this.requestId = requestId;
	}

	@Override
	public void onClick(InterstitialAd interstitialAd) {
		InterstitialCallbacks.onClicked(placement, ad);
	}

	@Override
	public void onDismissDialog(InterstitialAd interstitialAd) {
		InterstitialCallbacks.onClosed(placement, ad);
	}

	@Override
	public void onLoad(InterstitialAd interstitialAd) {
		InterstitialCallbacks.onLoaded(placement, requestId, ad);
	}

	@Override
	public void onNoAd(String reason, InterstitialAd interstitialAd) {
		// The reason text from myTarget is dropped.
		InterstitialCallbacks.onFailedToLoad(placement, requestId, ad);
	}

}
