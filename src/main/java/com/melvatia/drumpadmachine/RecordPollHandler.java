package com.melvatia.drumpadmachine;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread poll tick. It starts a mixing thread, or retries in 100 ms if the previous one is
 * still writing.
 */
class RecordPollHandler extends Handler {
  final WavRecorder recorder;

  RecordPollHandler(WavRecorder wavRecorder) {
    recorder = wavRecorder;
  }

  public void handleMessage(Message msg) {
    Message msg2;

    // The writing flag keeps a single mixing thread running at a time.
    if (!recorder.writing)
      // starting file mixing immediately
      new Thread(new RecordPollTask(this)).start();
    else {
      // a mixing thread is still running, retry later
      msg2 = new Message();
      msg2.what = 0;
      recorder.pollHandler.sendMessageDelayed(msg2, 100L);
    }
  }

}
