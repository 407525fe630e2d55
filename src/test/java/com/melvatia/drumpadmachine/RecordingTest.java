/*
 * Checks the app's WAV recording and its records menu by driving the activity under Robolectric
 * and reading the written files back. Takes are recorded through the record button and pad taps,
 * while mixing cases build a WavRecorder directly, feed it clip files and read its output through
 * readWav, which also checks the header. Real-time sleeps let background work run, and idling the
 * main looper runs whatever that work posted. mount must run before each test, because the storage
 * path depends on the mounted state it sets.
 */
package com.melvatia.drumpadmachine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.music.dashicrt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WAV recorder, and the records menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The records folder for the current external storage, where saved takes are expected to
     * appear.
     */
    private File records;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resolved only after the storage state is set, so the path is taken from mounted storage.
        records = new File(AppUtils.getStoragePath("Drumpad Machine Records"));
    }

    /** A 16-bit stereo 44.1 kHz WAV file of the given interleaved samples. */
    static void writeWav(File file, short[] samples) throws IOException {
        // The capacity is the 44-byte header plus two bytes per sample; for example, 400 samples
        // make an 844-byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes (36 header bytes plus the data).
        // The fmt chunk is 16 bytes: PCM format 1, 2 channels, 44100 Hz, byte rate 44100·2·2 =
        // 176400, block align 4 and 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 4)
                .putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) {
            b.putShort(s);
        }
        // Creates the records or storage folder if it is missing, so the write below doesn't fail
        // on a fresh storage path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /**
     * Every interleaved sample holds the same value, so each channel of a clip is a flat level
     * that is easy to spot in a mix.
     */
    private static short[] constant(int shorts, int value) {
        short[] samples = new short[shorts];
        java.util.Arrays.fill(samples, (short) value);
        return samples;
    }

    /** The data shorts of a WAV file, after checking its header's sizes and format. */
    private static short[] readWav(File file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4));
        assertEquals("WAVE", new String(b.array(), 8, 4));
        // The RIFF size must equal the file length minus 8, so a file truncated without its header
        // being updated fails here.
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals(1, b.getShort(20));
        assertEquals(2, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        assertEquals(176400, b.getInt(28));
        assertEquals(16, b.getShort(34));
        // Requires exactly one data chunk, starting right after the 44-byte header and running to
        // the end of the file.
        assertEquals(b.capacity() - 44, b.getInt(40));
        short[] data = new short[(b.capacity() - 44) / 2];
        b.position(44);
        // asShortBuffer keeps the little-endian order set on b and starts at position 44, the
        // first data sample.
        b.asShortBuffer().get(data);
        return data;
    }

    /**
     * Polls up to 300 times at 10 ms, about 3 s, idling the main looper each time so that posted
     * work can finish the save. It returns the file either way, so a missing file fails later, in
     * readWav.
     */
    private static File waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 300 && !file.exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return file;
    }

    @Test
    public void recordingATakeMixesThePlayedPadsIntoANamedWav() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        activity.findViewById(R.id.toggleButtonRecord).performClick();
        PadScreenTest.tap(MainActivity.pads.get(0));
        PadScreenTest.tap(MainActivity.pads.get(9));
        // The real sleep lets the recorder's thread capture audio, and idleFor advances the looper
        // clock so that its timed work runs.
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        activity.findViewById(R.id.toggleButtonRecord).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("My take #1!");
        // Asserts that the name field drops the '#' and '!' as they are typed.
        assertEquals("My take 1", name.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        short[] data = readWav(waitFor(new File(records, "My take 1.wav")));
        // At least 0.3 s of stereo audio: 44100 · 2 · 3 / 10 = 26460 shorts.
        assertTrue(data.length >= 44100 * 2 * 3 / 10);
        int loud = 0;
        for (short s : data) {
            // Counts samples louder than 1000, so a file of silence fails the check below even if
            // it has the right length.
            loud += Math.abs(s) > 1000 ? 1 : 0;
        }
        assertTrue(loud > 1000);
        // The take's working folder must be gone once the named file is saved.
        assertFalse(new File(records, "cache").exists());

        // a take canceled in the name dialog is deleted
        activity.findViewById(R.id.toggleButtonRecord).performClick();
        // A second take with one pad, canceled at the name dialog; afterwards the folder must hold
        // only the first take.
        PadScreenTest.tap(MainActivity.pads.get(1));
        Thread.sleep(150);
        activity.findViewById(R.id.toggleButtonRecord).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"My take 1.wav"}, records.list());
    }

    @Test
    public void recordWithoutMountedStorageSaysItIsNotAvailable() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        // Storage is removed after the activity has started, so the check under test happens when
        // the button is clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.toggleButtonRecord).performClick();
        assertEquals(activity.getString(R.string.ext_storage_not_available),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The shared recorder stays unset when recording cannot start.
        assertTrue(MainActivity.recorder == null);
    }

    @Test
    public void recordsMenuListsPlaysAndDeletesRecords() throws Exception {
        // Written before the activity starts so that the records list already contains it: 400
        // shorts, that is 200 stereo frames at level 100.
        writeWav(new File(records, "beat.wav"), constant(400, 100));
        MainActivity activity = PadScreenTest.start().get();
        activity.openMenu((View) null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = activity.findViewById(R.id.list);
        // Menu position 1 opens the records list in the same ListView, and the title switches to
        // records.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.records), ((TextView) activity.findViewById(R.id.menuTitle)).getText().toString());

        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the file name without its .wav extension.
        assertEquals("beat", ((TextView) row.findViewById(R.id.name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent listen = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(records, "beat.wav").getPath(), listen.getStringExtra("record_path"));
        // Registers a 1000 ms duration with no preparation delay for that path, so the player
        // activity can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(listen.getStringExtra("record_path")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListenRecordActivity player = Robolectric.buildActivity(ListenRecordActivity.class, listen).setup().get();
        assertTrue(player.isPlaying());

        // After the delete is confirmed, the list reloads into a single placeholder row that reads
        // no_records.
        row.findViewById(R.id.remove_item).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_record_confirmation), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(records, "beat.wav").exists());
        ListView reloaded = activity.findViewById(R.id.list);
        View empty = reloaded.getAdapter().getView(0, null, reloaded);
        assertEquals(activity.getString(R.string.no_records), ((TextView) empty.findViewById(R.id.itemName)).getText().toString());
    }

    /**
     * A recorder started outside the UI, with pending what=0 messages removed from its pollHandler
     * so nothing queued there runs between the test's own calls. Its output is named mix, which
     * gives mix.wav.
     */
    private WavRecorder recorder(MainActivity activity) {
        WavRecorder recorder = new WavRecorder(activity);
        assertTrue(recorder.start(1000));
        recorder.pollHandler.removeMessages(0);
        recorder.recordName = "mix";
        return recorder;
    }

    /**
     * Sets the take length in shorts before flushing, so the file holds exactly that many samples
     * and anything past the clips reads as 0.
     */
    private short[] mix(WavRecorder recorder, int shorts) throws IOException {
        recorder.lengthSamples = shorts;
        recorder.flushRemaining();
        return readWav(new File(records, "mix.wav"));
    }

    @Test
    public void overlappingClipsAddUpAndASumPastSixteenBitsIsLimitedThenRecovers() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        File quiet = new File(records.getParentFile(), "quiet.wav");
        File loud = new File(records.getParentFile(), "loud.wav");
        writeWav(quiet, constant(2000, 1000));
        writeWav(loud, constant(2000, 30000));

        WavRecorder recorder = recorder(activity);
        recorder.addFileClip(quiet.getPath(), 1, 1000, 1f);
        recorder.addFileClip(quiet.getPath(), 2, 1000, 1f);
        short[] data = mix(recorder, 4000);
        // Two copies of the 1000-level clip sum to 2000 over its 2000 shorts, and the mix falls to
        // 0 where the clips end.
        assertEquals(2000, data[0]);
        assertEquals(2000, data[1999]);
        assertEquals(0, data[2000]);

        recorder = recorder(activity);
        // The quiet file is rewritten before it is added, so this clip has the longer 4000-short
        // version.
        writeWav(quiet, constant(4000, 1000));
        recorder.addFileClip(loud.getPath(), 1, 1000, 1f);
        recorder.addFileClip(loud.getPath(), 2, 1000, 1f);
        recorder.addFileClip(quiet.getPath(), 3, 1010, 1f);
        data = mix(recorder, 5000);
        // 30000 + 30000 + 1000 = 61000 exceeds 32767, so the sum is held at Short.MAX_VALUE rather
        // than wrapping.
        assertEquals(Short.MAX_VALUE, data[0]);
        assertEquals(Short.MAX_VALUE, data[1990]);
        // after the cut the gain climbs back by fadeStep per frame
        assertTrue(data[2100] > 0 && data[2100] < 1000);
        assertTrue(data[4800] > data[2100]);
    }

    @Test
    public void aTakeCutShortByFullStorageIsSavedWithTheSizesOfWhatWasWritten() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        File quiet = new File(records.getParentFile(), "quiet.wav");
        writeWav(quiet, constant(20000, 1000));
        WavRecorder recorder = recorder(activity);
        recorder.addFileClip(quiet.getPath(), 1, 1000, 1f);
        // The first block is written while space is reported normally.
        recorder.mixBlock(recorder.blockSize);
        // Swaps in a File with the same path that reports no free space, so the next block meets
        // full storage.
        recorder.file = new File(recorder.file.getPath()) {
            @Override
            public long getFreeSpace() {
                return 0;
            }
        };
        recorder.mixBlock(recorder.blockSize);
        // The header sizes, checked in readWav, must describe only the one block actually written.
        assertEquals(recorder.blockSize, readWav(new File(records, "mix.wav")).length);
    }

    @Test
    public void aClipAtAnotherPitchIsResampledToItsLength() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        File clip = new File(records.getParentFile(), "clip.wav");
        short[] ramp = new short[4000];
        // Each stereo frame k holds k + 1 in both channels, over 2000 frames, so resampled output
        // shows which source frame it came from.
        for (int i = 0; i < ramp.length; i += 2) {
            ramp[i] = ramp[i + 1] = (short) (i / 2 + 1);
        }
        writeWav(clip, ramp);

        WavRecorder recorder = recorder(activity);
        recorder.addFileClip(clip.getPath(), 1, 1000, 2f);
        short[] data = mix(recorder, 4000);
        // At pitch 2 every other frame is kept: output frame 1 (shorts 2 and 3) is source frame 2,
        // value 3, and the clip ends after 1000 frames, at short 2000.
        assertEquals(1, data[0]);
        assertEquals(3, data[2]);
        assertTrue(data[1998] > 0);
        assertEquals(0, data[2000]);

        recorder = recorder(activity);
        recorder.addFileClip(clip.getPath(), 1, 1000, 0.5f);
        data = mix(recorder, 9000);
        // At pitch 0.5 each source frame lasts two output frames, so 2000 frames become 4000 and
        // the clip ends at short 8000.
        assertArrayEquals(new short[]{1, 1, 1, 1, 2, 2}, java.util.Arrays.copyOf(data, 6));
        assertTrue(data[7998] > 0);
        assertEquals(0, data[8000]);
    }
}
