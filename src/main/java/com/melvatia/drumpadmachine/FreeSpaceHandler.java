/*
 * Handles the message mixBlock sends when free space runs out: on the handler's thread it shows an
 * out-of-space notice, then resets MainActivity's record button and clears its recorder.
 */
package com.melvatia.drumpadmachine;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.music.dashicrt.R;

class FreeSpaceHandler extends Handler {
  final WavRecorder recorder;

  FreeSpaceHandler(WavRecorder wavRecorder) {
    recorder = wavRecorder;
  }

  public void handleMessage(Message msg) {
    Toast.makeText(recorder.activity, R.string.out_of_free_space, Toast.LENGTH_LONG).show();
    ((MainActivity)recorder.activity).resetRecordButton();
    ((MainActivity)recorder.activity).clearRecorder();
  }

}
