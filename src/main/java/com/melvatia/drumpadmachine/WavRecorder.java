/*
 * Records a performance by replaying pad triggers into a 16-bit stereo 44100 Hz WAV file. start
 * writes a header with empty size fields and queues the first poll, and the add methods log
 * triggers. Mixing threads call mixBlock, which sums each clip's samples from readClip, limits
 * them and appends them. stop fixes the length and asks for a name, then finishFile fills in the
 * sizes and renames the file. Positions count interleaved shorts, two per frame.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.text.InputFilter;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import com.music.dashicrt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class WavRecorder {
  final int                    blockSize;
  private FileOutputStream     outputStream;
  Activity                     activity;
  Handler                      pollHandler;
  Handler                      freeSpaceHandler;
  String                       folderPath;
  File                         file;
  long                         startSample;
  /**
   * lengthSamples is -1 while the take runs live. stop sets it in shorts, and a full disk or a
   * failed write sets it to samplesWritten, the shorts appended after the header.
   */
  int                          lengthSamples, samplesWritten;
  private float                gain;
  /**
   * Added to gain once per frame; climbing from 0.5 back to 1 takes about 110250 frames, 2.5
   * seconds.
   */
  private final float          fadeStep = 4.5351476e-06f;

  private float[]              mixBuffer;
  private short[]              shortBuffer;
  private byte[]               byteBuffer;
  private short[]              readBuffer;
  private short[]              clipBuffer;
  private Resources            resources;
  private ArrayList<RecordedClip> clips;
  /**
   * writing is true while a RecordPollTask thread runs; RecordPollHandler and stop check it before
   * starting another.
   */
  boolean                      cancelled, writing = false;
  String                       recordName;
  AlertDialog                  savingDialog;

  private final int            bufferSize = 100;

  public WavRecorder(Activity activity) {
    blockSize = (int) toSamples(bufferSize);
    mixBuffer = new float[blockSize];
    shortBuffer = new short[blockSize];
    // Four bytes per short, because readClip reads up to twice a block when a clip rate below
    // one stretches the source.
    byteBuffer = new byte[ blockSize * 2 * 2 ];
    readBuffer = new short[blockSize * 2];
    clipBuffer = new short[blockSize];
    pollHandler = new RecordPollHandler(this);
    freeSpaceHandler = new FreeSpaceHandler(this);
    this.activity = activity;
    resources = activity.getResources();
  }

  /**
   * Opens a new take at time_ms: resets clips and gain, writes the header to the cache file and
   * queues the first poll. Returns false on an I/O failure.
   */
  public boolean start(long time_ms) {
    startSample = toSamples(time_ms) & 0x7ffffffffffffffeL; // ensure even
    clips = new ArrayList<>();
    gain = 1.0f;
    lengthSamples = -1;

    // Bytes 4-7 and 40-43 stay zero; finishFile writes both sizes once the length is known.
    byte[] headerBytes = new byte[44];
    ByteBuffer buffer = ByteBuffer.allocate(4);
    headerBytes[0] = 'R';
    headerBytes[1] = 'I';
    headerBytes[2] = 'F';
    headerBytes[3] = 'F';
    headerBytes[4] = 0;
    headerBytes[5] = 0;
    headerBytes[6] = 0;
    headerBytes[7] = 0; // fill in header size later
    headerBytes[8] = 'W';
    headerBytes[9] = 'A';
    headerBytes[10] = 'V';
    headerBytes[11] = 'E';
    headerBytes[12] = 'f';
    headerBytes[13] = 'm';
    headerBytes[14] = 't';
    headerBytes[15] = ' ';
    headerBytes[16] = 16;
    headerBytes[17] = 0;
    headerBytes[18] = 0;
    headerBytes[19] = 0;
    headerBytes[20] = 1;
    headerBytes[21] = 0;
    headerBytes[22] = 2;
    headerBytes[23] = 0; // 2 channels
    buffer.clear();
    // toSamples(1000) is 88200 shorts; shifting once gives 44100 frames per second.
    buffer.putInt((int) (toSamples(1000) >> 1));
    // ByteBuffer defaults to big-endian, so copying bytes 3 down to 0 stores the value
    // little-endian, as WAV needs.
    headerBytes[24] = buffer.get(3);
    headerBytes[25] = buffer.get(2);
    headerBytes[26] = buffer.get(1);
    headerBytes[27] = buffer.get(0); // sample rate
    buffer.clear();
    // toSamples(4000) is 352800; halved, it gives 176400, which is 44100 frames of four bytes.
    buffer.putInt((int) (toSamples(1000 * 16 * 2 / 8) >> 1));
    headerBytes[28] = buffer.get(3);
    headerBytes[29] = buffer.get(2);
    headerBytes[30] = buffer.get(1);
    headerBytes[31] = buffer.get(0); // byte rate
    headerBytes[32] = 2 * 16 / 8;
    headerBytes[33] = 0; // block align considering bit depth
    headerBytes[34] = 16;
    headerBytes[35] = 0; // bit depth
    headerBytes[36] = 'd';
    headerBytes[37] = 'a';
    headerBytes[38] = 't';
    headerBytes[39] = 'a';
    // need size for the actual audio data, fill in when recording is finised

    try {
      File folder = new File(AppUtils.getStoragePath(activity.getResources().getString(R.string.records_folder)));
      folder.mkdirs();
      folder.createNewFile();
      folderPath = folder.getPath() + "/";
      file = new File(folderPath + "cache");
      outputStream = new FileOutputStream(file.getPath());
      outputStream.write(headerBytes);
      samplesWritten = 0;
      cancelled = false;
      Message msg = new Message();
      msg.what = 0;
      pollHandler.sendMessageDelayed(msg, bufferSize); // kick off poller
      AppUtils.logEvent("record_start", "user_action");
    } catch (IOException e) {
      pollHandler.removeMessages(0);
      return false;
    }
    return true;
  }

  /**
   * Asks for the take's name. Save goes to SaveClickListener; cancel or back cancels the dialog,
   * so DismissListener discards the file.
   */
  private void showNameDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(R.string.enter_record_name);
    final EditText nameInput = new EditText(activity);
    nameInput.setFilters(new InputFilter[] { new NameInputFilter(this) });
    builder.setView(nameInput);
    builder.setPositiveButton(R.string.save, new SaveClickListener(this,
        nameInput));
    builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
    final AlertDialog dialog = builder.create();
    dialog.setOnCancelListener(new DismissListener(this, dialog));
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    dialog.show();
  }

  /**
   * Mixes whatever is left up to lengthSamples, one full block at a time and then the tail.
   */
  final void flushRemaining() {
    int remaining = (lengthSamples - samplesWritten);
    // Strict > leaves a full block for the last call: 20000 left gives two 8820 blocks, then 2360.
    // The last call runs even with 0 left, so mixBlock still finishes the file.
    while (remaining > blockSize) {
      mixBlock(blockSize);
      remaining -= blockSize;
    }
    mixBlock(remaining);
  }

  /**
   * Ends the take. With a record request pending, it discards the file; otherwise it fixes the
   * length from the current time and completes the mix.
   */
  public void stop() {
    if (((MainActivity) activity).isRecordRequested()) {
      cancelled = true;
      file.delete();
    } else {
      lengthSamples = (int) ((toSamples(System.currentTimeMillis()) & 0x7ffffffffffffffeL) - startSample);

      if (!activity.isFinishing()) {
        showNameDialog();
      } // delayed final mixing

      pollHandler.removeMessages(0);

      // A FinishWriteTask starts only when no mixing thread runs; a RecordPollTask that loops
      // again takes its flushing branch once lengthSamples is set.
      if (!writing) {
        new Thread(new FinishWriteTask(this)).start();
      }
    }
  }

  /**
   * synchronized keeps the poll and finish threads from mixing at once, since both advance
   * samplesWritten.
   */
  synchronized void mixBlock(int length) {
    if (cancelled)
      return;
    // getFreeSpace is in bytes, and a block needs two per short; when space runs short, the take
    // ends at what was written.
    if (file.getFreeSpace() < length * 2) { // not enough space to write chunk
      pollHandler.removeMessages(0);
      freeSpaceHandler.sendEmptyMessage(0);
      lengthSamples = samplesWritten;
      finishFile();
      return;
    }

    for (int i = 0; i < length; i++)
      mixBuffer[i] = 0.0f; // clear

    for (int i = 0; i < clips.size(); i++) {
      RecordedClip clip = clips.get(i);
      // Clip start relative to this block, rounded down to even: a clip 3000 shorts into the take,
      // with 8820 written, gives -5820, so reading starts 5820 shorts into the clip.
      int offset = (int) ((clip.getStartSample() - startSample - samplesWritten) & ~1);
      int clipLength;
      if (offset < 0) {
        clipLength = readClip(clip, -offset, length);
        offset = 0; 
      } else if (offset < length) {
        clipLength = readClip(clip, 0, length - offset);
      } else
        break; // clip is ahead of this block
      if (clipLength != 0) { // we have clip data
        for (int j = 0; j < clipLength; j++) {
          mixBuffer[offset + j] += (float) clipBuffer[j];
        }
      } else { // done with clip
        // readClip returns 0 at the clip's end or on error; stepping i back keeps the next clip
        // from being skipped.
        clips.remove(i);
        i--;
      }
    }

    // A peak beyond the short range lowers gain so that this sample lands exactly on the limit;
    // gain then climbs back by fadeStep.
    for (int i = 0; i < length; i++) {
      if (gain < 1.0f && i % 2 == 0)
        // ramp the gain back up once per stereo frame
        if ((gain += fadeStep) > 1.0f)
          gain = 1.0f;

      float value = mixBuffer[i] * gain;
      if (value > (float) Short.MAX_VALUE) {
        // E.g. a sum of 65534 at gain 1 sets gain to 0.5 and writes 32767.
        gain = (float) Short.MAX_VALUE / mixBuffer[i];
        value = (float) Short.MAX_VALUE;
      }
      if (value < (float) Short.MIN_VALUE) {
        gain = (float) Short.MIN_VALUE / mixBuffer[i];
        value = (float) Short.MIN_VALUE;
      }
      mixBuffer[i] = value;
    }

    for (int i = 0; i < length; i++)
      shortBuffer[i] = (short) (mixBuffer[i]);

    ByteBuffer buffer = ByteBuffer.allocate(length * 2);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.asShortBuffer().put(shortBuffer, 0, length);
    try {
      outputStream.write(buffer.array());
      samplesWritten += length;
    } catch (IOException e) {
      Log.e(activity.getPackageName(), "IOException while writing record file");
      lengthSamples = samplesWritten;
    }

    // Only the final block reaches lengthSamples exactly, or a failed write, which ends the take at
    // what was written. While lengthSamples is -1 nothing else matches.
    if (lengthSamples == samplesWritten)
      finishFile();
  }

  /**
   * Closes the output. It then deletes the take if a record request is pending; otherwise it
   * patches both size fields, renames the cache file and dismisses any saving dialog.
   */
  private void finishFile() {
    try {
      outputStream.close();
      if (((MainActivity) activity).isRecordRequested()) {
        file.delete();
        return;
      }
      ByteBuffer b = ByteBuffer.allocate(4);
      b.order(ByteOrder.LITTLE_ENDIAN);
      // Bytes, not shorts: a 1 s take of 88200 shorts holds 176400 data bytes, so the RIFF size is
      // 176436.
      b.putInt((int) (lengthSamples * 16 / 8 + 36)); // data size plus the 36
                                                      // header bytes after the
                                                      // size field
      RandomAccessFile f = new RandomAccessFile(file, "rw");
      f.seek(4); // offset of chunk size
      f.write(b.array());
      b.clear();
      b.putInt((int) (lengthSamples * 16 / 8));
      f.seek(40); // offset of data chunk size
      f.write(b.array());
      f.close();
      if (recordName == null || recordName.isEmpty())
        recordName = Long.toString(System.currentTimeMillis());
      File f2 = new File(folderPath + recordName + ".wav");
      if (file.renameTo(f2)) {
        file = f2;
      }
    } catch (IOException e) {
      Log.e(activity.getPackageName(), "IEEXception while finalizing record");
      file.delete();
    }
    if (savingDialog != null)
      savingDialog.dismiss();
  }

  /**
   * Clips are appended in call order, and mixBlock and addVolumeEvent walk them in that order.
   */
  public void addClip(int resID, int channel, long time, float rate) {
    clips.add(new RecordedClip(this, resID, channel, time, rate));
  }

  public void addFileClip(String path, int channel, long time, float rate) {
    clips.add(new RecordedClip(this, path, channel, time, rate));
  }

  /**
   * Attaches the change to the first remaining clip on that channel whose start is not after the
   * event; the search stops at the first clip starting later.
   */
  public void addVolumeEvent(int channel, long time, float volume) {
    long time_samples = toSamples(time);
    for (int i = 0; i < clips.size(); i++) {
      RecordedClip c = clips.get(i);
      if (c.getStartSample() > time_samples)
        break;
      if (c.getChannel() != channel)
        continue;
      SimpleArrayMap<String, Object> event = new SimpleArrayMap<String, Object>(2);
      event.put("time", time_samples);
      event.put("vol", volume);
      c.addEvent(event);
      break;
    }
  }

  /**
   * Reads up to length output shorts of the clip, starting offset output shorts into it. It
   * resamples by the clip rate, a speed factor, then applies volume events.
   * Returns 0 at the end of the clip or on error.
   */
  private int readClip(RecordedClip clip, int offset, int length) {
    InputStream stream;
    int clipLength;
    if (clip.fromResource) {
      int resId = clip.getResourceId();

      stream = resources.openRawResource(resId);
    } else {
      try {
        stream = new FileInputStream(clip.getPath());
      } catch (FileNotFoundException exception) {
        return 0;
      } catch (NullPointerException e) {
        return 0;
      }
    }

    float clipRate = clip.getRate();

    try {
      // Skips the RIFF header and the "fmt " id, reads the fmt size, then skips that chunk and the
      // "data" id, so data must follow fmt directly.
      stream.skip(16);
      byte[] headerBytes = new byte[4];
      stream.read(headerBytes, 0, 4);
      ByteBuffer buffer = ByteBuffer.wrap(headerBytes);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      stream.skip(buffer.asIntBuffer().get() + 4);
      stream.read(headerBytes, 0, 4);
      buffer = ByteBuffer.wrap(headerBytes);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      int dataLength = buffer.asIntBuffer().get();

      // offset is in output shorts, and the rate turns it into source shorts; doubling, then
      // rounding to a multiple of four, aligns the byte offset, e.g. 4411 shorts become 8824
      // bytes.
      int sampleOffset = Math.round(offset * clipRate);
      sampleOffset = Math.round(sampleOffset * 2 / 4.0f) * 4; // align to a whole stereo frame
      stream.skip(sampleOffset);
      if (sampleOffset >= dataLength) {
        stream.close();
        return 0;
      }
      // Bytes to read, capped by the data left. The buffers hold this only while round(length *
      // rate) is at most two blocks, i.e. for rates up to 2.
      clipLength = Math.min(Math.round(length * clipRate) * 2, dataLength
          - sampleOffset);
      clipLength = Math.round(clipLength / 4.0f) * 4; // align to a whole stereo frame
      for (int i = 0; i < clipLength; i++)
        byteBuffer[i] = 0;
      int read = stream.read(byteBuffer, 0, clipLength);
      stream.close();
      if (read != -1) {
        buffer = ByteBuffer.wrap(byteBuffer, 0, read);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer data = buffer.asShortBuffer();
        for (int i = 0; i < data.capacity(); i++)
          // clear
          readBuffer[i] = 0;
        data.get(readBuffer, 0, data.capacity());
        // Converts source shorts back to output shorts: 8820 read at rate 2 yield 4410.
        clipLength = Math.round(data.capacity() / clipRate) & ~1; // make sure it is even
        if (clipLength > length)
          clipLength = length;

        for (int i = 0; i < clipLength; i++) // clear
          clipBuffer[i] = 0;

        // Nearest-frame resampling: output short i takes source short floor(i * rate), made even
        // so the channels stay paired; at rate 1.5, i = 4 reads pos 6.
        for (int i = 0; i < clipLength - 1; i += 2) {
          int pos = ((int) Math.floor(i * clipRate)) & ~1; // ensure
                                                             // even
                                                             // sample
          clipBuffer[i] = readBuffer[pos];
          clipBuffer[i + 1] = readBuffer[pos + 1];
        }

        ArrayList<SimpleArrayMap<String, Object>> events = clip.getEvents();
        for (int i = 0; i < events.size(); i++) {
          SimpleArrayMap<String, Object> event = events.get(i);
          // Event positions are relative to this chunk. Earlier events clamp to 0 and are cut off
          // at the next event's time, so the latest event before the chunk holds from 0.
          int start = (int) ((long) event.get("time") - clip.getStartSample() - offset);
          long stop;
          if (start < 0)
            start = 0;
          if (start >= clipLength)
            break;
          if (i == events.size() - 1)
            stop = clipLength;
          else {
            stop = (long) events.get(i + 1).get("time") - clip
                .getStartSample() - offset;
            if (stop > clipLength)
              stop = clipLength;
          }
          float volEventVolume = (float) event.get("vol");
          for (int j = start; j < stop; j++)
            clipBuffer[j] *= volEventVolume;
        }
      } else
        // can't read file data
        clipLength = 0;
    } catch (IOException e) {
      try {
        stream.close();
      } catch (IOException ex) {
        // nothing to do
      }
      return 0;
    }
    return clipLength;
  }

  /**
   * Milliseconds to interleaved shorts at 44100 Hz stereo. Frames are rounded before doubling, so
   * results are even; 100 ms gives 8820.
   */
  final long toSamples(long time_ms) {
    return (long) (Math.round((44100L * time_ms) / 1000.0) * 2L);
  }
}
