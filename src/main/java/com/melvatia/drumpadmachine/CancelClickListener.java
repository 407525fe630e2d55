/*
 * Cancels the name dialog from its cancel button, so the dialog's cancel listener discards the
 * take.
 */
package com.melvatia.drumpadmachine;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
  final WavRecorder recorder;

  CancelClickListener(WavRecorder wavRecorder) {
    recorder = wavRecorder;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
