/*
 * Checks the loop sequencer: tapping a pad in loop mode opens SequencerActivity, step edits there
 * reach the pad and are broadcast locally, and its result decides whether the pad stays looping.
 * The started intent is copied through a Parcel and the screen is built from that copy, and
 * returnResult feeds the screen's result back to the main activity. Once loops exist and no
 * sequencer screen is open, a tick thread sends "new-tick" broadcasts that the tests collect
 * through listen, and advance paces it with real sleeps plus main-looper time, one 125 ms step at
 * a time.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.melvatia.drumpadmachine.ui.Pad;
import com.music.dashicrt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loops: editing a pad's steps in the sequencer screen, and the tick thread playing them.
 */
@RunWith(RobolectricTestRunner.class)
public class SequencerTest {
    /**
     * Every intent received for the actions passed to listen, in the order they arrive, shared
     * across all the receivers.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    private void listen(Context context, String... actions) {
        for (String action : actions) {
            // Local broadcasts reach these receivers only when the main looper runs, so the tests
            // idle it before reading the list.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    broadcasts.add(intent);
                }
            }, new IntentFilter(action));
        }
    }

    /** The started intent as the other process would read it. */
    private static Intent nextStarted(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // The intent is written to the parcel and then read back from position 0, so the copy
        // holds unmarshalled extras rather than the arrays the main activity put in.
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The sequencer screen opens a moment after it is started, as on a device. */
    private static SequencerActivity openScreen(Intent started) throws InterruptedException {
        // Waits 30 ms of real time, giving other threads a moment before the screen is created.
        Thread.sleep(30);
        return Robolectric.buildActivity(SequencerActivity.class, started).setup().get();
    }

    private static void toggleStep(SequencerActivity sequencer, int step) {
        PadScreenTest.touchCentre(sequencerButtons(sequencer).get(step));
    }

    /**
     * Buttons are gathered row by row, left to right, so a list index is the step number; children
     * that have no sequencer_button are skipped.
     */
    private static List<ToggleButton> sequencerButtons(SequencerActivity sequencer) {
        List<ToggleButton> buttons = new ArrayList<ToggleButton>();
        LinearLayout rows = sequencer.findViewById(R.id.sequencer_rows);
        for (int r = 0; r < rows.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ToggleButton button = row.getChildAt(c).findViewById(R.id.sequencer_button);
                if (button != null) {
                    buttons.add(button);
                }
            }
        }
        return buttons;
    }

    /**
     * A 16-step pattern shows 2 rows and 32 steps show 4 (asserted below), so visible rows track
     * the sequencer length.
     */
    private static int visibleRows(SequencerActivity sequencer) {
        LinearLayout rows = sequencer.findViewById(R.id.sequencer_rows);
        int visible = 0;
        for (int r = 0; r < rows.getChildCount(); r++) {
            visible += rows.getChildAt(r).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    private static void returnResult(MainActivity main, SequencerActivity sequencer, Intent started) {
        // Idles first so that work posted when the screen finished has run, then hands its result
        // code and intent to the main activity as an activity result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(sequencer);
        shadowOf(main).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void editingALoopFollowsTheSequencerScreen() throws Exception {
        MainActivity main = PadScreenTest.start().get();
        listen(main, "pattern-changed", "seq-length-changed");
        main.findViewById(R.id.toggleButtonLoop).performClick();
        Pad pad = MainActivity.pads.get(4);
        PadScreenTest.tap(pad);

        assertEquals(1, main.loopingPads.size());
        Intent started = nextStarted(main);
        assertEquals(SequencerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("padNum", -1));
        // The pattern array always has 32 cells, even when the length is 16, so shortening the
        // pattern hides steps without losing them.
        assertEquals(16, started.getByteExtra("seqLength", (byte) 0));
        assertEquals(32, started.getBooleanArrayExtra("pattern").length);

        SequencerActivity sequencer = openScreen(started);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, visibleRows(sequencer));
        toggleStep(sequencer, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pad.getPattern()[2]);
        // Toggling a step writes into the pad's own pattern and broadcasts pattern-changed with
        // the cell index.
        assertEquals("pattern-changed", broadcasts.get(0).getAction());
        assertEquals(2, broadcasts.get(0).getIntExtra("patternCell", -1));

        Button addRemove = sequencer.findViewById(R.id.button_add_remove_cells);
        addRemove.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, visibleRows(sequencer));
        // The button's label shows the opposite change: "-16" at 32 steps, "+16" at 16.
        assertEquals("-16", addRemove.getText().toString());
        assertEquals(32, pad.getSequencerLength());
        // Step 20 is set while 32 steps are visible; shrinking to 16 hides it, and clear must
        // still reset it.
        toggleStep(sequencer, 20);
        addRemove.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, pad.getSequencerLength());
        assertEquals("+16", addRemove.getText().toString());

        // clear reports every set step, the hidden one past 16 too
        sequencer.findViewById(R.id.clear_sequence).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new boolean[32], pad.getPattern());
        assertFalse(sequencerButtons(sequencer).get(2).isChecked());

        toggleStep(sequencer, 0);
        sequencer.findViewById(R.id.close_sequencer).performClick();
        assertTrue(sequencer.isFinishing());
        returnResult(main, sequencer, started);
        // A loop closed normally with a set step keeps its pad in loop mode.
        assertEquals(1, main.loopingPads.size());

        // clear and close: the empty loop comes back canceled with its pad, which leaves loop mode
        PadScreenTest.tap(pad);
        started = nextStarted(main);
        sequencer = openScreen(started);
        sequencer.findViewById(R.id.clear_and_close_sequence).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sequencer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sequencer).getResultCode());
        returnResult(main, sequencer, started);
        assertTrue(main.loopingPads.isEmpty());
        assertFalse(pad.getPattern()[0]);
        assertNull(main.sequencerThread);
    }

    @Test
    public void theSequencerScreenIsTranslucentSoThePadsScreenIsOnlyPaused() throws Exception {
        MainActivity main = PadScreenTest.start().get();
        main.findViewById(R.id.toggleButtonLoop).performClick();
        PadScreenTest.tap(MainActivity.pads.get(0));
        SequencerActivity sequencer = openScreen(nextStarted(main));
        // Reads the activity theme's windowIsTranslucent attribute; false is used if the attribute
        // is absent.
        TypedArray window = sequencer.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(window.getBoolean(0, false));
    }

    private List<Byte> ticks() {
        List<Byte> ticks = new ArrayList<Byte>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals("new-tick")) {
                // -1 marks a tick broadcast that has no tickNum extra.
                ticks.add(intent.getByteExtra("tickNum", (byte) -1));
            }
        }
        return ticks;
    }

    /**
     * Each step sleeps 15 ms so the tick thread can post, then moves the looper clock one 125 ms
     * step; the final idle delivers what is still pending.
     */
    private static void advance(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
        }
        Thread.sleep(15);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loopsPlayOnTheirStepsEachSixteenthUntilReset() throws Exception {
        MainActivity main = PadScreenTest.start().get();
        listen(main, "new-tick");
        assertEquals(125, main.stepDurationMs);
        main.findViewById(R.id.toggleButtonLoop).performClick();
        Pad pad = MainActivity.pads.get(0);
        PadScreenTest.tap(pad);
        Intent started = nextStarted(main);
        SequencerActivity sequencer = openScreen(started);
        // No tick thread runs while the loop's screen is open.
        assertNull(main.sequencerThread);
        toggleStep(sequencer, 0);
        toggleStep(sequencer, 4);
        sequencer.findViewById(R.id.close_sequencer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared just before the result is returned, so only ticks of the playing loop are
        // counted.
        broadcasts.clear();
        returnResult(main, sequencer, started);
        assertNotNull(main.sequencerThread);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        advance(40);
        List<Byte> ticks = ticks();
        // 40 steps must produce at least 33 ticks, so the wrap from 31 back to 0 is checked.
        assertTrue(ticks.size() >= 33);
        for (int i = 0; i < ticks.size(); i++) {
            assertEquals((byte) (i % 32), (byte) ticks.get(i));
        }
        int plays = shadowOf(MainActivity.soundPool).getResourcePlaybacks(R.raw.pad_01).size();
        // steps 0 and 4 of 16; the touch that added the pad played nothing
        int expected = 0;
        for (byte tick : ticks) {
            // Steps map modulo the 16-step length. For example, ticks 0..31 then 0..7 play at 0,
            // 4, 16, 20, 0 and 4, six plays in total.
            expected += (tick % 16 == 0 || tick % 16 == 4) ? 1 : 0;
        }
        assertEquals(expected, plays);

        // held: silent, with the paused icon; touching again resumes
        main.findViewById(R.id.toggleButtonLoop).performClick();
        PadScreenTest.tap(pad);
        assertTrue(pad.isHeld());
        shadowOf(MainActivity.soundPool).clearPlayed();
        advance(16);
        assertTrue(shadowOf(MainActivity.soundPool).getResourcePlaybacks(R.raw.pad_01).isEmpty());
        PadScreenTest.tap(pad);
        assertFalse(pad.isHeld());

        // Resetting clears the loops, stops the thread, returns the tick to 0 and drops the
        // keep-screen-on flag.
        main.resetAllLoops(null);
        assertTrue(main.loopingPads.isEmpty());
        assertNull(main.sequencerThread);
        assertEquals(0, main.curTick);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

    @Test
    public void ticksLightTheLampOfTheOpenScreenAndStopWhileEveryScreenIsOpen() throws Exception {
        MainActivity main = PadScreenTest.start().get();
        listen(main, "new-tick");
        main.findViewById(R.id.toggleButtonLoop).performClick();
        PadScreenTest.tap(MainActivity.pads.get(0));
        Intent first = nextStarted(main);
        SequencerActivity firstScreen = openScreen(first);
        toggleStep(firstScreen, 1);
        firstScreen.findViewById(R.id.close_sequencer).performClick();
        returnResult(main, firstScreen, first);
        advance(3);

        // a second loop: its screen is open while the first loop ticks, and shows the tick
        PadScreenTest.tap(MainActivity.pads.get(1));
        Intent second = nextStarted(main);
        assertNotNull(main.sequencerThread);
        SequencerActivity secondScreen = openScreen(second);
        advance(2);
        byte tick = ticks().get(ticks().size() - 1);
        // The step button's grandparent is the cell that holds the tempo lamp for the current
        // tick, which must be lit.
        ImageView lamp = (ImageView) ((View) sequencerButtons(secondScreen).get(tick).getParent().getParent())
                .findViewById(R.id.sequencer_cell_tempo_light);
        assertEquals(R.drawable.sequencer_lamp_on, shadowOf(lamp.getDrawable()).getCreatedFromResId());

        // every loop's screen open: ticks stop and start again at 0
        PadScreenTest.tap(MainActivity.pads.get(0));
        openScreen(nextStarted(main));
        assertNull(main.sequencerThread);
        assertEquals(0, main.curTick);
    }

    @Test
    public void aSixteenStepPatternWrapsLaterTicksOntoItsSteps() throws Exception {
        MainActivity main = PadScreenTest.start().get();
        Pad pad = MainActivity.pads.get(2);
        pad.setIsLooped(true);
        pad.setStep(1, true);
        // At 16 steps, tick 17 maps to step 1 and plays, while 18 maps to the unset step 2.
        pad.triggerStep((byte) 17);
        pad.triggerStep((byte) 18);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(MainActivity.soundPool).getResourcePlaybacks(R.raw.pad_03).size());
        // At 32 steps, tick 17 is its own unset step, so the play count stays 1.
        pad.setSequencerLength((byte) 32);
        pad.triggerStep((byte) 17);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(MainActivity.soundPool).getResourcePlaybacks(R.raw.pad_03).size());
    }
}
