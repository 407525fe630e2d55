/*
 * Relays AdColony callbacks to the ad framework for one zone and ad unit. A start reports the ad
 * as shown, and a finished attempt reports finished and closed events and closes the host
 * activity. Availability changes update the shared VideoAd.availabilityState.
 */
package com.appodeal.ads.video;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdEvents;
import com.appodeal.ads.AdUnit;
import com.appodeal.ads.AvailabilityState;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;

public class AdColonyListener
  implements AdColonyAdAvailabilityListener, AdColonyAdListener
{
  private final AdUnit adUnit;
  private final int zoneId;

  AdColonyListener(AdUnit adUnit, int zoneId)
  {
    this.adUnit = adUnit;
    this.zoneId = zoneId;
  }

  public void onAdColonyAdAttemptFinished(AdColonyAd ad)
  {
    if (ad.shown())
    {
      // Finished is reported only for an ad that was neither skipped nor canceled, while closed is
      // reported for every shown ad.
      if (!ad.skipped() && !ad.canceled())
      {
        AdEvents.onFinished(this.zoneId, this.adUnit);
      }
      AdEvents.onClosed(this.zoneId, this.adUnit);
    }
    // The hosting activity is closed whether or not the ad was shown, and the zero transition
    // suppresses the exit animation.
    if (this.adUnit.getState().getActivity() != null)
    {
      this.adUnit.getState().getActivity().finish();
      this.adUnit.getState().getActivity().overridePendingTransition(0, 0);
    }
    AdColony.resume(Appodeal.currentActivity);
  }

  public void onAdColonyAdAvailabilityChange(boolean available, String zone)
  {
    if (available)
    {
      VideoAd.availabilityState = AvailabilityState.AVAILABLE;
    }
    else
    {
      // The zone argument is ignored, and any unavailability maps to NOT_AVAILABLE_AFTER_DELAY.
      VideoAd.availabilityState = AvailabilityState.NOT_AVAILABLE_AFTER_DELAY;
    }
  }

  public void onAdColonyAdStarted(AdColonyAd ad)
  {
    AdEvents.onShown(this.zoneId, this.adUnit);
  }
}
