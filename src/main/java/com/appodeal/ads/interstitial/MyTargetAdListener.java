package com.appodeal.ads.interstitial;

import ru.mail.android.mytarget.ads.InterstitialAd;

import com.appodeal.ads.AdCallbacks;
import com.appodeal.ads.AdNetwork;

/**
 * Forwards myTarget interstitial events to AdCallbacks. Only load results carry the request id, so
 * clicks and closes are reported by placement alone.
 */
class MyTargetAdListener implements InterstitialAd.InterstitialAdListener {
	private final AdNetwork ad;
	private final int placement;
	private final int requestId;

	MyTargetAdListener(AdNetwork ad, int placement, int requestId) {
		this.ad = ad;
		this.placement = placement;
		this.requestId = requestId;
	}

	@Override
	public void onClick(InterstitialAd interstitialAd) {
		AdCallbacks.onClicked(placement, ad);
	}

	@Override
	public void onDismissDialog(InterstitialAd interstitialAd) {
		AdCallbacks.onClosed(placement, ad);
	}

	@Override
	public void onLoad(InterstitialAd interstitialAd) {
		AdCallbacks.onLoaded(placement, requestId, ad);
	}

	@Override
	public void onNoAd(String reason, InterstitialAd interstitialAd) {
		// The reason text from myTarget is dropped.
		AdCallbacks.onFailedToLoad(placement, requestId, ad);
	}

}
