/*
 * Runs when the name dialog is cancelled, by its cancel button or by back: it stops polling,
 * deletes the take's file, hides the keyboard and sets cancelled so later mixBlock calls write
 * nothing.
 */
package com.melvatia.drumpadmachine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class DismissListener implements DialogInterface.OnCancelListener {
  final WavRecorder recorder;
  final AlertDialog dialog;

  DismissListener(WavRecorder wavRecorder, AlertDialog alertDialog) {
    recorder = wavRecorder;
    dialog = alertDialog;
  }

  public void onCancel(DialogInterface arg0) {
    recorder.pollHandler.removeMessages(0);
    recorder.file.delete(); // discard the recording when the dialog is cancelled
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    recorder.cancelled = true;
  }
}
