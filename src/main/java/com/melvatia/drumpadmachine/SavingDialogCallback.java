/*
 * Cancelling the saving dialog stops polling, sets cancelled so mixBlock writes nothing more, and
 * deletes the partial file.
 */
package com.melvatia.drumpadmachine;

class SavingDialogCallback implements CancelCallback {
  final SaveClickListener listener;

  SavingDialogCallback(SaveClickListener saveClickListener) {
    listener = saveClickListener;
  }

  @Override
  public void onCancel() {
    listener.recorder.pollHandler.removeMessages(0);
    listener.recorder.cancelled = true;
    listener.recorder.file.delete();
  }
}
