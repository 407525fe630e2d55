/*
 * Covers MainActivity's side drawer and the screens its rows open, and provides row helpers
 * (clickMenu, clickRow, rowText, draw, findSeekBar, waitForRows) that CoinsTest and PacksTest also
 * use. clickMenu addresses rows by MenuAction ordinal, so the menu adapter's order must follow the
 * enum. Started screens are taken from the Robolectric shadow's started-activity queues and are
 * told apart by component class or by InnerScreenActivity's byte "type" extra: 1 packs, 3
 * settings, 5 coins, 7 video. Tempo is kept as "BPM" in "prefs", and MainActivity's stepDurationMs
 * follows it as 60000 / BPM / 4. Other tests cover the dev preset editor, the sample picker and
 * the every-fifth-launch rating prompt.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvatia.drumpadmachine.ui.Pad;
import com.music.dashicrt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side menu and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer and clicks the main menu's row for action. */
    static void clickMenu(MainActivity activity, MenuAction action) {
        activity.openMenu((View) null);
        idle();
        // The enum ordinal is used as the list position, so adding or moving a MenuAction without
        // moving its row would click the wrong row.
        clickRow(activity, action.ordinal());
    }

    /** Draws the activity's window, as a device does each frame while it shows. */
    static void draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view; the drawer lock-mode assertions that follow
        // openMenu and closeDrawer are made only after such a draw.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Builds the row view from the adapter and passes it to performItemClick, so no layout pass is
     * needed; the position also serves as the item id. The looper is drained so the click's
     * effects are posted before the caller looks.
     */
    static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Rows use either a "name" or an "itemName" text view, so the first one present is read.
     */
    static String rowText(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(position, null, list);
        TextView name = row.findViewById(R.id.name);
        return (name != null ? name : (TextView) row.findViewById(R.id.itemName)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.menuTitle)).getText().toString();
    }

    /**
     * Pops the next plain started activity from the shadow's queue, or null when none is queued.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Walks each main-menu row that starts a screen and checks the target class or type extra.
     */
    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer stays locked closed until it is opened; after opening and a draw it is
        // unlocked, and after closing and a draw it is locked again.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode());
        activity.openMenu((View) null);
        idle();
        draw(activity);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode());
        assertEquals(activity.getString(R.string.menu), title(activity));
        ListView list = activity.findViewById(R.id.list);
        // One row per MenuAction value.
        assertEquals(MenuAction.values().length, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tempo), rowText(activity, MenuAction.TEMPO.ordinal()));
        activity.closeDrawer();
        draw(activity);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode());

        clickMenu(activity, MenuAction.OPEN_PRESET);
        // The packs list is started for a result, so it is read from the for-result queue rather
        // than with next().
        Intent packs = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InnerScreenActivity.class.getName(), packs.getComponent().getClassName());
        assertEquals(1, packs.getByteExtra("type", (byte) 0));

        clickMenu(activity, MenuAction.GET_COINS);
        assertEquals(5, next(activity).getByteExtra("type", (byte) 0));
        clickMenu(activity, MenuAction.VIDEO);
        assertEquals(7, next(activity).getByteExtra("type", (byte) 0));
        clickMenu(activity, MenuAction.SETTINGS);
        assertEquals(3, next(activity).getByteExtra("type", (byte) 0));
        // Tempo starts its own activity, and the drawer is closed afterwards.
        clickMenu(activity, MenuAction.TEMPO);
        assertEquals(TempoActivity.class.getName(), next(activity).getComponent().getClassName());
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // Pitch shows a header inside the app instead of starting an activity, and it also leaves
        // the drawer closed.
        clickMenu(activity, MenuAction.PITCH);
        assertEquals(activity.getString(R.string.pitch), ((TextView) activity.findViewById(R.id.textMenuHeader)).getText().toString());
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void subMenusGoBackToTheMainMenuThenTheDrawerCloses() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // More-apps replaces the list inside the same drawer and changes the title.
        clickMenu(activity, MenuAction.MORE_APPS);
        assertEquals(activity.getString(R.string.more_apps), title(activity));
        assertEquals(activity.getString(R.string.download_dubstep_dpm), rowText(activity, 1));

        // Once the dubstep app's package is installed, clicking its row turns the row text into
        // the installed message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(
                new android.content.pm.PackageInfo() {{
                    packageName = "com.melvatia.dubstepdrumpadmachine";
                }});
        clickRow(activity, 1);
        assertEquals(activity.getString(R.string.app_installed, activity.getString(R.string.download_dubstep_dpm)),
                rowText(activity, 1));

        // The first back press returns to the main menu with the drawer still open; the second
        // closes the drawer without finishing the activity.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.menu), title(activity));
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingWithTheMenuOpenAndComingBackShowsTheMainMenu() throws Exception {
        ActivityController<MainActivity> controller = PadScreenTest.start();
        MainActivity activity = controller.get();
        clickMenu(activity, MenuAction.MORE_APPS);
        draw(activity);
        // Stopping and restarting while a submenu was showing leads, after a draw, back to the
        // main menu title.
        controller.pause().stop();
        idle();
        controller.restart().start().resume();
        idle();
        draw(activity);
        idle();
        assertEquals(activity.getString(R.string.menu), title(activity));
    }

    @Test
    public void linksOpenTheirPagesOrSayNothingCanOpenThem() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        // Each link row starts a view or send intent; the trap app row goes to a market URI whose
        // id is the package name.
        clickMenu(activity, MenuAction.FACEBOOK);
        Intent facebook = next(activity);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getData().getHost().contains("facebook"));

        clickMenu(activity, MenuAction.CONTACT_US);
        Intent mail = next(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        clickMenu(activity, MenuAction.DOWNLOAD_TRAP_DPM);
        Intent store = next(activity);
        assertEquals("market", store.getData().getScheme());
        assertEquals("com.melvatia.trapdrumpadmachine", store.getData().getQueryParameter("id"));

        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // VK row falls back to a dialog asking for a browser or the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickMenu(activity, MenuAction.VK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.please_install_web_browser_or_vk_app), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tempoIsSavedAndBroadcastAndTheStepFollows() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        // The default 125 ms step equals 60000 / 120 / 4, i.e. 120 BPM.
        assertEquals(125, activity.stepDurationMs);
        TempoActivity tempo = Robolectric.buildActivity(TempoActivity.class).setup().get();
        SeekBar seekBar = findSeekBar(tempo.getWindow().getDecorView());
        // Progress is BPM minus MIN_BPM, so this sets 150 BPM, which is saved as BPM and reaches
        // the running MainActivity: 60000 / 150 / 4 = 100 ms.
        seekBar.setProgress(150 - TempoActivity.MIN_BPM);
        idle();
        assertEquals(150, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("BPM", 0));
        assertEquals(100, activity.stepDurationMs);
    }

    /**
     * Depth-first search that returns the first SeekBar in the view tree, or null when there is
     * none.
     */
    static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsShowTheTempoAndTheResultReloadsIt() throws Exception {
        MainActivity activity = PadScreenTest.start().get();
        clickMenu(activity, MenuAction.SETTINGS);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // BPM is written before the settings screen is built, so its seek bar starts at 60 -
        // MIN_BPM.
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("BPM", 60).commit();
        ActivityController<InnerScreenActivity> settings = Robolectric.buildActivity(InnerScreenActivity.class, started.intent).setup();
        SeekBar seekBar = findSeekBar(settings.get().getWindow().getDecorView());
        assertEquals(60 - TempoActivity.MIN_BPM, seekBar.getProgress());
        // Moving to 200 BPM and handing the settings result back makes MainActivity reload the
        // tempo: 60000 / 200 / 4 = 75 ms.
        seekBar.setProgress(200 - TempoActivity.MIN_BPM);
        settings.get().finish();
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings.get()).getResultCode(), null);
        assertEquals(60000 / 200 / 4, activity.stepDurationMs);
    }

    @Test
    public void videoFeedListsTheVideosOrSaysWhyNot() throws Exception {
        // TestServer serves whatever bytes are put in its files map under each path.
        TestServer server = new TestServer(RuntimeEnvironment.getApplication());
        try {
            // Feed lines are an id and a title separated by ";" with CRLF between lines; the line
            // without a title is listed under the app name.
            server.files.put("/video_feed.txt", "abc;Intro\r\nxyz".getBytes());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerScreenActivity.class).putExtra("type", (byte) 7);
            InnerScreenActivity screen = Robolectric.buildActivity(InnerScreenActivity.class, intent).setup().get();
            waitForRows(screen);
            assertEquals("Intro", rowText(screen, 0));
            assertEquals(screen.getString(R.string.app_name), rowText(screen, 1));
            clickRow(screen, 1);
            Intent viewer = next(screen);
            assertEquals(VideoViewerActivity.class.getName(), viewer.getComponent().getClassName());
            // The video id is turned into a YouTube watch link for VideoViewerActivity.
            assertEquals("http://www.youtube.com/watch?v=xyz", viewer.getStringExtra("video_link"));

            // With nothing served, the screen shows a single can-not-load row.
            server.files.clear();
            screen = Robolectric.buildActivity(InnerScreenActivity.class, intent).setup().get();
            waitForRows(screen);
            assertEquals(screen.getString(R.string.can_not_load_video_feed), rowText(screen, 0));

            // Without a network, the check-connection row is there right after setup, with no
            // wait.
            shadowOf(screen.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
            screen = Robolectric.buildActivity(InnerScreenActivity.class, intent).setup().get();
            assertEquals(screen.getString(R.string.check_connection), rowText(screen, 0));
        } finally {
            // Stopped in finally so the server does not outlive a failing assertion.
            server.stop();
        }
    }

    /**
     * Polls up to 300 times 10 ms apart (about 3 s), draining the looper each pass, until the list
     * has an adapter with at least one row. A timeout returns quietly, so the caller's next
     * assertion reports the failure.
     */
    static void waitForRows(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            ListView list = activity.findViewById(R.id.list);
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void devPresetEditsPadsAndIsSavedOnStop() throws Exception {
        // Dev samples are read from external storage, so it is mounted and one WAV is written
        // there for the picker to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File samples = new File(AppUtils.getStoragePath("Drumpad Machine Dev Samples"));
        RecordingTest.writeWav(new File(samples, "kick.wav"), new short[]{1, 1, 2, 2});
        ActivityController<MainActivity> controller = PadScreenTest.start();
        MainActivity activity = controller.get();
        clickMenu(activity, MenuAction.OPEN_PRESET);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("presetId", "-1"));
        idle();
        assertTrue(activity.isDevPreset());
        ViewGroup mainContent = activity.findViewById(R.id.main_content);
        Pad pad = MainActivity.pads.get(2);

        // The dev buttons are the second child of main_content. Child 0 turns on sample picking,
        // child 2 color cycling and child 1 stop-on-release toggling; each mode is clicked again
        // to turn it off before the next one is used.
        View devButtons = mainContent.getChildAt(1);
        ((ViewGroup) devButtons).getChildAt(0).performClick();
        // In pick mode, tapping pad 2 opens the picker for result with padNum 2, and the picker's
        // result puts the chosen file's path on the pad.
        PadScreenTest.tap(pad);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2, pick.getIntExtra("padNum", -1));
        PickSampleActivity picker = Robolectric.buildActivity(PickSampleActivity.class, pick).setup().get();
        idle();
        assertEquals("kick.wav", rowText(picker, 0));
        clickRow(picker, 0);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(new File(samples, "kick.wav").getPath(), pad.getSamplePath());
        ((ViewGroup) devButtons).getChildAt(0).performClick();

        byte color = pad.getColorNum();
        ((ViewGroup) devButtons).getChildAt(2).performClick();
        PadScreenTest.tap(pad);
        // Colors cycle through five values, so color 4 wraps to 0.
        assertEquals((color + 1) % 5, pad.getColorNum());
        ((ViewGroup) devButtons).getChildAt(2).performClick();
        ((ViewGroup) devButtons).getChildAt(1).performClick();
        boolean stop = pad.getStopOnRelease();
        PadScreenTest.tap(pad);
        assertEquals(!stop, pad.getStopOnRelease());

        // Stopping writes dev_preset.pr to the files dir, and loading "-1" again restores the
        // path, color and stop flag of pad 2.
        controller.pause().stop();
        assertTrue(new File(activity.getFilesDir(), "dev_preset.pr").exists());
        activity.loadPreset("-1");
        idle();
        Pad restored = MainActivity.pads.get(2);
        assertEquals(new File(samples, "kick.wav").getPath(), MainActivity.currentPreset.getSamplePath(2));
        assertEquals((color + 1) % 5, MainActivity.currentPreset.getColor(2));
        assertEquals(!stop, MainActivity.currentPreset.getStopOnRelease(2));
        assertNotNull(restored);
    }

    @Test
    public void aSamplePickedForAnEmptyDevPresetStaysOnItsPadAfterRotation() throws Exception {
        ActivityController<MainActivity> controller = PadScreenTest.start();
        MainActivity activity = controller.get();
        activity.loadPreset("-1");
        idle();
        // Pad 8 gets its sample through the pick result; after rotation the path is still on pad 8
        // and pad 0 is still empty.
        activity.openPickSample(8);
        String path = new File(AppUtils.getStoragePath("Drumpad Machine Dev Samples"), "tom.wav").getPath();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("padNum", 8).putExtra("samplePath", path));

        PadScreenTest.rotate(controller);
        assertEquals(path, MainActivity.pads.get(8).getSamplePath());
        assertNull(MainActivity.pads.get(0).getSamplePath());
    }

    @Test
    public void pickingFromAMissingDevFolderSaysThereAreNoSamples() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted but no dev folder, the picker shows a single no-samples row.
        PickSampleActivity picker = Robolectric.buildActivity(PickSampleActivity.class).setup().get();
        idle();
        assertEquals(picker.getString(R.string.no_samples), rowText(picker, 0));
    }

    @Test
    public void everyFifthLaunchAsksForARatingUntilNever() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // launch_num 3 makes the next start the fourth launch, with no prompt, and the one after
        // it the fifth, which starts AskForRatingActivity.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("launch_num", 3).commit();
        MainActivity fourth = PadScreenTest.start().get();
        assertNull(next(fourth));
        MainActivity fifth = PadScreenTest.start().get();
        Intent ask = next(fifth);
        assertEquals(AskForRatingActivity.class.getName(), ask.getComponent().getClassName());

        AskForRatingActivity rating = Robolectric.buildActivity(AskForRatingActivity.class, ask).setup().get();
        // The rating buttons are the children of the content's first child: index 1 opens the
        // market without setting do_not_rate, and index 2 sets it.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) rating.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertEquals("market", next(rating).getData().getScheme());
        assertFalse(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("do_not_rate", false));
        buttons.getChildAt(2).performClick();
        assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("do_not_rate", false));

        // launch_num 9 makes the next start the tenth, a multiple of five, yet do_not_rate keeps
        // the prompt away.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("launch_num", 9).commit();
        assertNull(next(PadScreenTest.start().get()));
    }
}
