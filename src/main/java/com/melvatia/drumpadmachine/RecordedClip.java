/*
 * Holds one clip for WavRecorder: its source, which is a raw resource id or a file path; its
 * start, converted from milliseconds by the recorder; its rate; and the volume events added by
 * addVolumeEvent. readClip reads these back on every block the clip covers.
 */
package com.melvatia.drumpadmachine;

import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

/**
 * One triggered sample, with its start as an interleaved short index, a playback rate and volume events
 * in time order.
 */
class RecordedClip {
  final WavRecorder recorder;

  private int resourceId;
  private String path;
  private int channel;
  private float rate;
  private long startSample;
  /**
   * Each event maps "time" to a Long short index and "vol" to a Float, and readClip applies them
   * in list order.
   */
  private ArrayList<SimpleArrayMap<String, Object>> events;
  /**
   * Tells readClip how to open the source: openRawResource on the id when true, a FileInputStream
   * on the path when false.
   */
  boolean fromResource;

  public RecordedClip(WavRecorder wavRecorder, int resId, int channel,
      long start, float rate) {
    recorder = wavRecorder;
    events = new ArrayList<>();
    resourceId = resId;
    startSample = recorder.toSamples(start);
    this.rate = rate;
    this.channel = channel;
    fromResource = true;
  }

  public RecordedClip(WavRecorder wavRecorder, String p, int channel,
      long start, float rate) {
    recorder = wavRecorder;
    events = new ArrayList<>();
    path = p;
    // Clearing the low bit puts the start on a left-channel short, e.g. 883 becomes 882; the
    // resource constructor keeps the value as converted.
    startSample = recorder.toSamples(start) & 0x7ffffffffffffffeL; // ensure
                                                                    // even
    this.rate = rate;
    this.channel = channel;
    fromResource = false;
  }

  public void addEvent(SimpleArrayMap<String, Object> e) {
    events.add(e);
  }

  public ArrayList<SimpleArrayMap<String, Object>> getEvents() {
    return events;
  };

  public long getStartSample() {
    return startSample;
  }

  public int getResourceId() {
    return resourceId;
  }

  public String getPath() {
    return path;
  }

  public float getRate() {
    return rate;
  }

  public int getChannel() {
    return channel;
  }
}
