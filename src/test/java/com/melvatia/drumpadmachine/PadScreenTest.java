/*
 * Robolectric tests drive MainActivity's pad screen through launch, playing pads, flipping scenes,
 * rotating to landscape, pitch mode and the back button. Each test begins with start(), which
 * resets MainActivity's static fields and pumps the main looper until the splash screen hides. The
 * touch helpers build MotionEvents by hand. playbacks() maps a pad index through RAW to the
 * resource id that the shadow SoundPool records, so assertions can count the plays and read the
 * rate of each pad.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melvatia.drumpadmachine.ui.FadeTransitionDrawable;
import com.melvatia.drumpadmachine.ui.Pad;
import com.music.dashicrt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pad screen: start, playing pads, scenes, pitch mode and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PadScreenTest {
    /**
     * Raw sample resources in pad order, 24 of them. The first test checks that pad i loads
     * RAW[i], so the order here must match the built-in preset's layout.
     */
    private static final int[] RAW = {
            R.raw.pad_01, R.raw.pad_02, R.raw.pad_03, R.raw.pad_04, R.raw.pad_05, R.raw.pad_06,
            R.raw.pad_07, R.raw.pad_08, R.raw.pad_09, R.raw.pad_10, R.raw.pad_11, R.raw.pad_12,
            R.raw.pad_13, R.raw.pad_14, R.raw.pad_15, R.raw.pad_16, R.raw.pad_17, R.raw.pad_18,
            R.raw.pad_19, R.raw.pad_20, R.raw.pad_21, R.raw.pad_22, R.raw.pad_23, R.raw.pad_24};

    /** Starts MainActivity as a new process would, its static state fresh, and waits for the samples. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        // Static fields outlive an activity within one test JVM, so they are reset here or a
        // previous test's streams, recorder or dialog would carry over.
        MainActivity.activeStreams.clear();
        MainActivity.recorder = null;
        MainActivity.loadingDialog = null;
        MainActivity.setReleaseOnStop(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The deadline caps the wait at ten seconds: if the samples never finish, the loop ends
        // and the later splash-visibility assertion fails instead of the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (MainActivity.splashScreen.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            // Idling runs queued main-thread work, and sleeping 10 ms between rounds makes the
            // loop poll rather than spin.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return controller;
    }

    /** Turns the phone to landscape, as a device reports it to the activity that handles the change itself. */
    static void rotate(ActivityController<MainActivity> controller) {
        // The qualifier makes later resource lookups pick landscape layouts, and the Configuration
        // passed below tells the activity about the change. Without the qualifier the activity
        // would re-inflate portrait layouts, and the null sceneFlipper assertion would fail.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
    }

    static void touch(View view, int action, float y) {
        // Down and event times are equal, x is fixed at 5, and metaState is 0. Dispatching
        // straight to the view skips hit-testing, so y is just the position the view sees; the
        // pitch test passes 0.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch going down at the centre of view, dispatched through its window as on a device. */
    static void touchCentre(View view) {
        // Location in the window plus half the view's size gives its centre in window coordinates.
        // Dispatching through the root view makes the framework hit-test, so the touch reaches the
        // pad only if layout really places it there.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5);
        touch(view, MotionEvent.ACTION_UP, 5);
    }

    private static List<ShadowSoundPool.Playback> playbacks(int padNum) {
        // Returns every play recorded for that pad's raw resource; padNum must lie in 0..23.
        return shadowOf(MainActivity.soundPool).getResourcePlaybacks(RAW[padNum]);
    }

    @Test
    public void startOpensTheBuiltInPresetOnTwoScenes() throws Exception {
        MainActivity activity = start().get();

        assertEquals(View.INVISIBLE, MainActivity.splashScreen.getVisibility());
        assertEquals(PresetsManager.defaultIds()[0], MainActivity.currentPreset.getId());
        assertEquals(24, MainActivity.pads.size());
        assertEquals(2, activity.sceneFlipper.getChildCount());
        for (int i = 0; i < 24; i++) {
            Pad pad = MainActivity.pads.get(i);
            assertEquals(i, pad.getPadNum());
            assertEquals(RAW[i], pad.getRawSampleId());
            assertNotEquals(0, pad.getSampleId());
            assertEquals(MainActivity.currentPreset.getColor(i), pad.getColorNum());
            assertEquals(activity.getBgColors()[pad.getColorNum()],
                    shadowOf(pad.getBackground()).getCreatedFromResId());
        }
        // Pads 0 and 3 differ in colour, which shows the preset's colours are not all one value.
        assertNotEquals(MainActivity.pads.get(0).getColorNum(), MainActivity.pads.get(3).getColorNum());
        Context app = RuntimeEnvironment.getApplication();
        // The launch counter in shared preferences is 1 after the first start. A second start in
        // the same test raises it to 2, so it persists even though start() resets the static
        // state.
        assertEquals(1, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("launch_num", 0));

        start();
        assertEquals(2, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("launch_num", 0));
    }

    @Test
    public void touchingPadsPlaysThemAndReleaseFadesStopOnReleasePads() throws Exception {
        start();
        Pad held = MainActivity.pads.get(0);
        Pad stopping = MainActivity.pads.get(9);
        assertFalse(held.getStopOnRelease());
        assertTrue(stopping.getStopOnRelease());

        // Pad 0 does not stop on release: one play at rate 1, a fading background, and no stream
        // kept in activeStreams.
        tap(held);
        assertEquals(1, playbacks(0).size());
        assertEquals(1f, playbacks(0).get(0).rate, 0.0001f);
        assertTrue(held.getBackground() instanceof FadeTransitionDrawable);
        assertTrue(MainActivity.activeStreams.isEmpty());

        touch(stopping, MotionEvent.ACTION_DOWN, 5);
        assertEquals(1, playbacks(9).size());
        touch(stopping, MotionEvent.ACTION_UP, 5);
        // Releasing pad 9 moves its stream into activeStreams and resets its own stream id to -1.
        // After 300 ms of looper time the fade ends and the list empties.
        assertEquals(1, MainActivity.activeStreams.size());
        assertEquals(-1, stopping.getStreamId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(MainActivity.activeStreams.isEmpty());
    }

    @Test
    public void sceneButtonFlipsScenesAndRotationKeepsPads() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ViewFlipper flipper = activity.findViewById(R.id.sceneFlipper);
        ImageButton sceneButton = activity.findViewById(R.id.btnChangeScene);

        // Each click toggles the displayed child between 0 and 1 and swaps the button icon between
        // the scene B and scene A drawables.
        sceneButton.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.top_menu_icon_scene_b_states, shadowOf(sceneButton.getDrawable()).getCreatedFromResId());
        sceneButton.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(R.drawable.top_menu_icon_scene_a_states, shadowOf(sceneButton.getDrawable()).getCreatedFromResId());

        int sampleId = MainActivity.pads.get(5).getSampleId();
        // The loop toggle followed by a tap puts pad 5 in loopingPads, and setStep marks step 3.
        // After rotation, the same index must keep its sample id, colour and pattern, and
        // loopingPads must hold exactly that pad instance by identity.
        activity.findViewById(R.id.toggleButtonLoop).performClick();
        tap(MainActivity.pads.get(5));
        MainActivity.pads.get(5).setStep(3, true);

        rotate(controller);

        assertNull(activity.findViewById(R.id.sceneFlipper));
        assertNull(activity.findViewById(R.id.btnChangeScene));
        assertEquals(5, ((android.view.ViewGroup) activity.findViewById(R.id.scenes_container)).getChildCount());
        assertEquals(24, MainActivity.pads.size());
        Pad rotated = MainActivity.pads.get(5);
        assertEquals(sampleId, rotated.getSampleId());
        assertEquals(MainActivity.currentPreset.getColor(5), rotated.getColorNum());
        assertEquals(1, activity.loopingPads.size());
        assertTrue(activity.loopingPads.get(0) == rotated);
        assertTrue(rotated.getPattern()[3]);
    }

    @Test
    public void afterRotationATouchOnTheScreenPlaysThePadUnderIt() throws Exception {
        ActivityController<MainActivity> controller = start();
        rotate(controller);
        // Runs work posted after the configuration change, before touchCentre reads the pad's
        // position and size.
        shadowOf(Looper.getMainLooper()).idle();

        touchCentre(MainActivity.pads.get(0));
        assertEquals(1, playbacks(0).size());
    }

    @Test
    public void pitchModeChangesAPadsRateUntilBack() throws Exception {
        MainActivity activity = start().get();
        // Mode 1 is pitch mode, as the menu header's text asserted next shows.
        activity.setControlMode((byte) 1);
        assertEquals(activity.getString(R.string.pitch), ((TextView) activity.findViewById(R.id.textMenuHeader)).getText().toString());

        Pad pad = MainActivity.pads.get(1);
        // Two down/up pairs at y 0. The second play's rate is 2^(2/12), about 1.1225, two
        // semitones above the first tap's pitch.
        touch(pad, MotionEvent.ACTION_DOWN, 0);
        touch(pad, MotionEvent.ACTION_UP, 0);
        touch(pad, MotionEvent.ACTION_DOWN, 0);
        touch(pad, MotionEvent.ACTION_UP, 0);
        assertEquals((float) Math.pow(2, 2 / 12.0), playbacks(1).get(1).rate, 0.0001f);

        // Back leaves pitch mode without finishing. The pad keeps its new pitch, so a later tap
        // still plays at about 1.1225.
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.textMenuHeader));
        assertNotNull(activity.findViewById(R.id.toggleButtonRecord));
        assertFalse(activity.isFinishing());
        tap(pad);
        assertEquals((float) Math.pow(2, 2 / 12.0), playbacks(1).get(2).rate, 0.0001f);
    }

    @Test
    public void backClosesTheDrawerThenLeavesPitchModeThenFinishes() throws Exception {
        MainActivity activity = start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Back undoes one layer per press: first the open drawer, then pitch mode, and only after
        // both does it finish the activity.
        activity.openMenu((View) null);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());

        activity.setControlMode((byte) 1);
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.textMenuHeader));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
