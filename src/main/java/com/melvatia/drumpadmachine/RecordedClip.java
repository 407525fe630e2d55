package com.melvatia.drumpadmachine;

import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

/**
 * One triggered sample, with its start as an interleaved short index, a volume and volume events
 * in time order.
 */
class RecordedClip {
  final WavRecorder recorder;

  private int resourceId;
  private String path;
  private int channel;
  private float volume;
  private long startSample;
  private ArrayList<SimpleArrayMap<String, Object>> events;
  boolean fromResource;

  public RecordedClip(WavRecorder wavRecorder, int resId, int position,
      long start, float vol) {
    recorder = wavRecorder;
    events = new ArrayList<>();
    resourceId = resId;
    // Unlike the file constructor, this start is not forced even, so it may be odd.
    startSample = recorder.toSamples(start);
    volume = vol;
    channel = position;
    fromResource = true;
  }

  public RecordedClip(WavRecorder wavRecorder, String p, int position,
      long start, float vol) {
    recorder = wavRecorder;
    events = new ArrayList<>();
    path = p;
    // Kept even so the clip starts on a frame boundary.
    startSample = recorder.toSamples(start) & 0x7ffffffffffffffeL; // ensure
                                                                    // even
    volume = vol;
    channel = position;
    fromResource = false;
  }

  public void addEvent(SimpleArrayMap<String, Object> e) {
    events.add(e);
  }

  /**
   * Returns the live list; readClip assumes events were added in time order.
   */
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

  public float getVolume() {
    return volume;
  }

  public int getChannel() {
    return channel;
  }
}
