/*
 * Finishes mixing a stopped take off the calling thread, at lowered priority, up to its fixed
 * length.
 */
package com.melvatia.drumpadmachine;

import android.os.Process;

class FinishWriteTask implements Runnable {
  final WavRecorder recorder;

  FinishWriteTask(WavRecorder wavRecorder) {
    recorder = wavRecorder;
  }

  public void run() {
    Process.setThreadPriority(15);
    recorder.flushRemaining();
  }
}
