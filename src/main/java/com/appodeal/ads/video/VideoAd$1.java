package com.appodeal.ads.video;

import android.os.Handler;
import android.os.HandlerThread;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AppodealSettings;
import com.appodeal.ads.AdEvents;
import com.appodeal.ads.AvailabilityState;
import com.appodeal.ads.SkipMode;

// Polls once a second, up to 30 times, until the video for the current skip mode is ready.
class VideoAd$1
  implements Runnable
{
  final VideoAd videoAd;
  final int id;
  final int index;
  final HandlerThread handlerThread;
  final Handler handler;
  /**
   * Counts runs of this task. It is bumped at the end of run() and read on the next run.
   */
  int attempts;

  VideoAd$1(VideoAd videoAd, int id, int index, HandlerThread handlerThread, Handler handler)
  {
    this.videoAd = videoAd;
    this.id = id;
    this.index = index;
    this.handlerThread = handlerThread;
    this.handler = handler;
    this.attempts = 0;
  }

  @Override
  public void run()
  {
    try
    {
      if (AppodealSettings.getSkipMode() == SkipMode.SKIPPABLE && this.videoAd.skippableVideo.isReady()
          || AppodealSettings.getSkipMode() == SkipMode.NONSKIPPABLE && this.videoAd.nonSkippableVideo.isReady())
      {
        AdEvents.onLoaded(this.id, this.index, VideoAd.handlerThread);
        // Stops the polling thread once a result has been reported.
        this.handlerThread.quit();
      }
      else if (this.attempts < 30)
      {
        // Reposts itself. Runs with attempts 0 to 29 repost, so the 31st run, about 30 seconds in,
        // reports failure.
        this.handler.postDelayed(this, 1000L);
      }
      else
      {
        VideoAd.availabilityState = AvailabilityState.NOT_AVAILABLE_AFTER_DELAY;
        AdEvents.onFailedToLoad(this.id, this.index, VideoAd.handlerThread);
        this.handlerThread.quit();
      }
    }
    catch (Exception exception)
    {
      Appodeal.logException(exception);
    }
    // Incremented even after an exception. An exception before postDelayed means no repost, so
    // polling ends without a callback.
    this.attempts++;
  }
}
