/*
 * Mixes the take into the file on a background thread, with writing set while it runs. While
 * lengthSamples is -1 it mixes one block per pass in step with wall-clock time. Once stop has
 * fixed the length it flushes the rest and ends.
 */
package com.melvatia.drumpadmachine;

import android.os.Process;

class RecordPollTask implements Runnable {
  final RecordPollHandler owner;

  RecordPollTask(RecordPollHandler recordPollHandler) {
    owner = recordPollHandler;
  }

  public void run() {
    boolean isRecording = true;
    int block_length;
    long time;

    Process.setThreadPriority(15);

    owner.recorder.writing = true;

    do {
      if (owner.recorder.lengthSamples == -1) {
        // working in real time
        block_length = owner.recorder.blockSize;
        owner.recorder.mixBlock(block_length);

        time = owner.recorder.toSamples(System.currentTimeMillis())
            - owner.recorder.startSample; // current record length
        // Stops when another block would get ahead of the elapsed time, measured in interleaved
        // shorts.
        if (owner.recorder.samplesWritten + owner.recorder.blockSize > time)
          isRecording = false;
      } else {
        // we know the exact length
        if (owner.recorder.lengthSamples - owner.recorder.samplesWritten != 0)
          owner.recorder.flushRemaining();
        isRecording = false;
      }
    } while (isRecording);

    owner.recorder.writing = false;
  }
}
