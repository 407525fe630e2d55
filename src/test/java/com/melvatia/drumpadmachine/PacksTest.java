/*
 * Runs the sound-pack flow end to end against TestServer, whose files map serves presets_config,
 * pack zips, images, info JSON and banner lists, and whose requests list records what was fetched.
 * pack() builds a config entry with 24 pad files, config() publishes packs keyed by id, and zip()
 * builds an archive of samples whose WAV header is replaced by "DPM ". Downloads and parsing
 * finish later than the calls that start them, so tests wait with waitUntil, which alternates
 * looper drains and short sleeps until a condition holds. The checks cover the new-packs counters,
 * list order and prices, downloading into the pack folder and downloading again, paid packs, push
 * info dialogs, the banners flag and how sample headers change while they load.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.dashicrt.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sound packs: the presets config, the packs list, downloading and loading a pack, push info and
 * the banners list, from a local content server.
 */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {
    /**
     * A new server for each test, stopped in stop() so that no files or requests carry over to the
     * next test.
     */
    private TestServer server;
    private Context app;

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TestServer(app);
        // External storage is reported as mounted for every test in this class.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls up to 500 times 10 ms apart (about 5 s), draining the main looper each pass. A final
     * drain and assertion make a timeout fail the test instead of returning quietly.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Files are keyed "1" to "24" with filename s0.wav to s23.wav, so key "6" names s5.wav. Even
     * indexes are red and odd ones green, so s5.wav is green. The version is stored as a string,
     * and orderBy is left out when it is null.
     */
    private static JSONObject pack(String id, String name, String orderBy, int price, int version) throws Exception {
        JSONObject pack = new JSONObject().put("id", id).put("name", name).put("price", price)
                .put("version", Integer.toString(version));
        if (orderBy != null) {
            pack.put("orderBy", orderBy);
        }
        JSONObject files = new JSONObject();
        for (int i = 0; i < 24; i++) {
            files.put(Integer.toString(i + 1), new JSONObject().put("filename", "s" + i + ".wav")
                    .put("color", i % 2 == 0 ? "red" : "green").put("stopOnRelease", "0"));
        }
        return pack.put("files", files);
    }

    /**
     * Publishes the packs as one object keyed by id; a later call replaces the whole served
     * config.
     */
    private void config(JSONObject... packs) throws Exception {
        JSONObject config = new JSONObject();
        for (JSONObject pack : packs) {
            config.put(pack.getString("id"), pack);
        }
        server.files.put("/presets_config", config.toString().getBytes());
    }

    /** A pack's sample as the server ships it: a WAV whose header is hidden behind "DPM ". */
    static byte[] dpmWav(int value) throws Exception {
        File tmp = File.createTempFile("sample", ".wav");
        RecordingTest.writeWav(tmp, new short[]{(short) value, (short) value, 0, 0});
        byte[] bytes = Files.readAllBytes(tmp.toPath());
        // Replaces the first four bytes, the "RIFF" tag in the standard WAV layout, with the "DPM
        // " tag.
        System.arraycopy("DPM ".getBytes(), 0, bytes, 0, 4);
        // Zeroes bytes 20 to 35, which in the standard WAV layout hold the format fields (format,
        // channels, rates, block align, bits per sample).
        java.util.Arrays.fill(bytes, 20, 36, (byte) 0);
        return bytes;
    }

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                // Entry i gets dpmWav(i + 1), so every sample in the zip holds a different value.
                zip.write(dpmWav(i + 1));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A small image, as the server ships covers and pictures. */
    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed as PNG, enough for image decoding to produce a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * The same s0.wav to s23.wav names that pack() lists, so a zip of these fills all 24 pads.
     */
    private static String[] sampleNames() {
        String[] names = new String[24];
        for (int i = 0; i < 24; i++) {
            names[i] = "s" + i + ".wav";
        }
        return names;
    }

    /**
     * The first four bytes of the file, compared with "RIFF" or "DPM ".
     */
    private static String header(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), 0, 4);
    }

    @Test
    public void configAtStartAndAfterHalfAnHourCountsTheNewPacks() throws Exception {
        // Two unseen packs, so the new-packs marker reads 2 once the config has been fetched and
        // cached in the files dir.
        config(pack("11", "One", "1", 0, 1), pack("12", "Two", "2", 0, 1));
        ActivityController<MainActivity> controller = PadScreenTest.start();
        MainActivity activity = controller.get();
        TextView marker = activity.findViewById(R.id.newPresetsMarker);
        waitUntil(() -> marker.getVisibility() == View.VISIBLE);
        assertEquals("2", marker.getText().toString());
        assertTrue(new File(activity.getFilesDir(), "presets_config").exists());
        activity.openMenu((View) null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = activity.findViewById(R.id.list);
        // Menu row 0, the packs row, shows the same count.
        TextView packsCount = menu.getAdapter().getView(0, null, menu).findViewById(R.id.newIndicator);
        assertEquals("2", packsCount.getText().toString());
        activity.closeDrawer();

        config(pack("11", "One", "1", 0, 1), pack("12", "Two", "2", 0, 1), pack("13", "Three", "3", 0, 1));
        // Restarting within the check interval makes no new request: the server's request count is
        // unchanged.
        int requests = server.requests.size();
        controller.pause().stop().restart().start().resume();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.requests.size());

        // Backdating presets-config-last-check by 31 minutes puts it past the half-hour limit, so
        // the next resume fetches again and the marker shows the third pack.
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putLong("presets-config-last-check", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        controller.pause().stop().restart().start().resume();
        TextView newMarker = activity.findViewById(R.id.newPresetsMarker);
        waitUntil(() -> "3".contentEquals(newMarker.getText()));
    }

    private Activity openPacks() throws Exception {
        // Type 1 opens the packs list; the helper waits until its rows are filled.
        Intent intent = new Intent(app, InnerScreenActivity.class).putExtra("type", (byte) 1);
        Activity screen = Robolectric.buildActivity(InnerScreenActivity.class, intent).setup().get();
        MenuTest.waitForRows(screen);
        return screen;
    }

    @Test
    public void packsListIsSortedMarkedPricedAndTapsMarkThenReturn() throws Exception {
        server.files.put("/cover.png", png());
        JSONObject a = pack("21", "A", "5", 0, 1).put("icon", server.url("/cover.png"));
        JSONObject hidden = pack("26", "Hidden", "7", 0, 1).put("hidden", true);
        config(a, pack("22", "B", "9", 0, 1), pack("23", "C", "5", 0, 1), pack("24", "Paid", "1", 30, 1),
                pack("25", "NoOrder", null, 0, 1), hidden);
        // The config is fetched straight into the files dir, where the packs list reads it.
        new PresetDownloadTask(app, server.url("/presets_config"), app.getFilesDir() + "/presets_config", true,
                code -> { }).execute();
        waitUntil(() -> new File(app.getFilesDir(), "presets_config").exists());

        Activity screen = openPacks();
        ListView list = screen.findViewById(R.id.list);
        // Five rows because the hidden pack is left out.
        assertEquals(5, list.getAdapter().getCount());
        // Highest orderBy comes first: B (9), then the two packs with 5, where C comes ahead of A,
        // then Paid (1), and the pack without orderBy last.
        String[] order = {"B", "C", "A", "Paid", "NoOrder"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], MenuTest.rowText(screen, i));
        }
        View paid = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.priceIndicator).getVisibility());
        assertEquals("30", ((TextView) paid.findViewById(R.id.priceText)).getText().toString());
        // Paid shows its price of 30, and as an unseen pack it also shows the new indicator.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.newIndicator).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.priceIndicator).getVisibility());
        ViewGroup parent = screen.findViewById(R.id.menuListParentView);
        // The footer, the last child of the list's parent, says more packs are coming.
        View last = parent.getChildAt(parent.getChildCount() - 1);
        assertEquals(screen.getString(R.string.more_presets_are_coming), ((TextView) last.findViewById(R.id.itemName)).getText().toString());

        // Building row 2, pack A with an icon URL, starts the cover download, which is saved as
        // presetIcon21.jpg.
        list.getAdapter().getView(2, null, list);
        waitUntil(() -> new File(app.getFilesDir(), "presetIcon21.jpg").exists());

        list.layout(0, 0, 480, 2000);
        // The first tap on an unseen pack only marks it seen and leaves the screen open. The
        // second tap finishes with presetId and the pack's JSON as presetDescr.
        MenuTest.clickRow(screen, 0);
        assertTrue(AppUtils.isPresetSeen(app, "22"));
        assertFalse(screen.isFinishing());
        MenuTest.clickRow(screen, 0);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("22", result.getStringExtra("presetId"));
        assertEquals("B", new JSONObject(result.getStringExtra("presetDescr")).getString("name"));

        // Owning 24 and 26 brings the hidden 26 into the list, giving six rows.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putStringSet("owned_presets", new java.util.HashSet<>(java.util.Arrays.asList("24", "26"))).commit();
        screen = openPacks();
        list = screen.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());
    }

    /** Opens the packs list from the menu and taps its row, as MainActivity starts it. */
    private static Intent tapPackInList(MainActivity activity, int row) throws Exception {
        // The list is started for a result with the same intent MainActivity uses, and the chosen
        // row's result is passed back to MainActivity.
        MenuTest.clickMenu(activity, MenuAction.OPEN_PRESET);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(InnerScreenActivity.class, open).setup().get();
        MenuTest.waitForRows(screen);
        MenuTest.clickRow(screen, row);
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void aConfigThatBreaksMidwayListsTheBuiltInPackWhichTappedIsSelectedAndPlays() throws Exception {
        // put("name", null) removes the key in org.json, so pack 42 has no name; with this config,
        // row 0 of the list is the built-in pack.
        config(pack("41", "First", "9", 30, 1), pack("42", "Nameless", "1", 0, 1).put("name", null));
        MainActivity activity = PadScreenTest.start().get();
        waitUntil(() -> new File(activity.getFilesDir(), "presets_config").exists());
        Preset before = MainActivity.currentPreset;
        // Marking the built-in pack seen lets a single tap choose it instead of only marking it.
        AppUtils.setPresetSeen(app, PresetsManager.BUILT_IN_ID);
        assertEquals(PresetsManager.BUILT_IN_ID, tapPackInList(activity, 0).getStringExtra("presetId"));
        // Loading is finished once currentPreset is a new object and the loading dialog has been
        // cleared.
        waitUntil(() -> MainActivity.currentPreset != before && MainActivity.loadingDialog == null);
        assertEquals(PresetsManager.BUILT_IN_ID, MainActivity.currentPreset.getId());
        PadScreenTest.tap(MainActivity.pads.get(0));
        // The built-in pack plays pad 0 from the raw resource pad_01.
        assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.pad_01));
    }

    @Test
    public void theNewPacksCountLeavesOutHiddenPacksTheListDoesNotShow() throws Exception {
        // Three packs with one hidden: the marker counts only the two visible ones, so seeing both
        // hides it and the menu row's indicator goes invisible.
        config(pack("11", "One", "1", 0, 1), pack("12", "Two", "2", 0, 1), pack("13", "Hidden", "3", 0, 1).put("hidden", true));
        MainActivity activity = PadScreenTest.start().get();
        TextView marker = activity.findViewById(R.id.newPresetsMarker);
        waitUntil(() -> marker.getVisibility() == View.VISIBLE);
        AppUtils.setPresetSeen(app, "11");
        AppUtils.setPresetSeen(app, "12");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, marker.getVisibility());
        activity.openMenu((View) null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = activity.findViewById(R.id.list);
        assertEquals(View.INVISIBLE, menu.getAdapter().getView(0, null, menu).findViewById(R.id.newIndicator).getVisibility());
    }

    /**
     * Acts as the packs list returning a pack: drops the plain started activity, then answers the
     * for-result intent with RESULT_OK, the id and the pack JSON.
     */
    private MainActivity returnPack(MainActivity activity, JSONObject pack) {
        MenuTest.clickMenu(activity, MenuAction.OPEN_PRESET);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("presetId", pack.optString("id")).putExtra("presetDescr", pack.toString()));
        return activity;
    }

    @Test
    public void aReturnedPackIsDownloadedExtractedAndPlayedWithItsHeadersRestored() throws Exception {
        // Two download URLs, and the first is not served, so a finished download shows that the
        // second one was used.
        JSONObject pack = pack("31", "Pack", "1", 0, 1)
                .put("downloadPath", new JSONArray().put(server.url("/missing.zip")).put(server.url("/p31.zip")));
        config(pack);
        server.files.put("/p31.zip", zip(sampleNames()));
        MainActivity activity = PadScreenTest.start().get();
        waitUntil(() -> new File(activity.getFilesDir(), "presets_config").exists());

        returnPack(activity, pack);
        // A pack not yet on disk opens DownloadingPresetPopup, which finishes when the download is
        // done.
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadingPresetPopup.class.getName(), popup.getComponent().getClassName());
        DownloadingPresetPopup downloading = Robolectric.buildActivity(DownloadingPresetPopup.class, popup).setup().get();
        waitUntil(downloading::isFinishing);
        String dir = AppUtils.getPresetDir(activity, "31");
        // The pack folder gets a version file holding the config version and a preset_downloaded
        // marker.
        assertEquals("1", new String(Files.readAllBytes(new File(dir, "version").toPath())));
        assertTrue(new File(dir, "preset_downloaded").exists());
        waitUntil(() -> "31".equals(MainActivity.currentPreset.getId()) && MainActivity.loadingDialog == null);

        // Pad 5 gets s5.wav and the green color, and while it is loading the file starts with
        // "RIFF".
        File sample = new File(dir, "s5.wav");
        assertEquals(sample.getPath(), MainActivity.pads.get(5).getSamplePath());
        assertEquals("RIFF", header(sample));
        assertEquals(AppUtils.parseColor("green"), MainActivity.pads.get(5).getColorNum());
        // Once every pad's path is reported loaded to the SoundPool shadow, the app writes "DPM "
        // back into the file, and the polling below waits for that.
        for (int i = 0; i < 24; i++) {
            shadowOf(MainActivity.soundPool).notifyPathLoaded(MainActivity.pads.get(i).getSamplePath(), true);
        }
        waitUntil(() -> {
            try {
                return header(sample).equals("DPM ");
            } catch (Exception e) {
                return false;
            }
        });
        PadScreenTest.tap(MainActivity.pads.get(5));
        assertTrue(shadowOf(MainActivity.soundPool).wasPathPlayed(sample.getPath()));

        // on disk already: selected at once
        returnPack(activity, pack);
        // No popup is started this time, and the test only waits for loading to end.
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitUntil(() -> MainActivity.loadingDialog == null);
        // a missing file: downloaded again
        new File(dir, "s7.wav").delete();
        returnPack(activity, pack);
        // A deleted sample makes the pack count as corrupted: a toast appears and the popup starts
        // again.
        assertEquals(activity.getString(R.string.preset_corrupted_redownloading), ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadingPresetPopup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a newer version: downloaded again
        returnPack(activity, pack.put("version", "2"));
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("presetVersion"));
    }

    @Test
    public void downloadFailuresShowTheirDialogs() throws Exception {
        // A zip entry named ../../outside.wav must not be written outside the pack folder, and the
        // popup ends with the download-problem dialog.
        server.files.put("/slip.zip", zip("../../outside.wav"));
        // The popup takes the URL array, target folder, id, version and expected sample count as
        // extras.
        Intent intent = new Intent(app, DownloadingPresetPopup.class)
                .putExtra("presetUrl", new String[]{server.url("/slip.zip")})
                .putExtra("samplesDir", AppUtils.getPresetDir(app, "41")).putExtra("presetId", "41")
                .putExtra("presetVersion", "1").putExtra("samplesAmount", 1);
        DownloadingPresetPopup popup = Robolectric.buildActivity(DownloadingPresetPopup.class, intent).setup().get();
        waitUntil(popup::isFinishing);
        assertFalse(new File(AppUtils.getPresetDir(app, "41"), "../../outside.wav").exists());
        assertEquals(app.getString(R.string.problem_during_download),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Without a network, the same popup for pack 42 ends with the check-connection dialog.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        popup = Robolectric.buildActivity(DownloadingPresetPopup.class, intent.putExtra("presetId", "42")
                .putExtra("samplesDir", AppUtils.getPresetDir(app, "42"))).setup().get();
        waitUntil(popup::isFinishing);
        assertEquals(app.getString(R.string.check_connection),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aSeenPaidPackTappedInTheListOffersItsPurchaseAndStaysLocked() throws Exception {
        config(pack("51", "Paid", "1", 40, 1).put("downloadPath", new JSONArray().put(server.url("/p51.zip"))));
        server.files.put("/p51.zip", zip(sampleNames()));
        MainActivity activity = PadScreenTest.start().get();
        waitUntil(() -> new File(activity.getFilesDir(), "presets_config").exists());
        // Marked seen, so one tap returns the pack, and its price of 40 then brings up the buy
        // dialog with the price and the current coins.
        AppUtils.setPresetSeen(app, "51");
        tapPackInList(activity, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.buy_pack_message, 40, MainActivity.getCoinCount()), shadowOf(dialog).getMessage().toString());

        // Buying opens the coins store; a cancelled result keeps the built-in preset, and the pack
        // zip is never requested.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(5, store.getByteExtra("type", (byte) 0));
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PresetsManager.BUILT_IN_ID, MainActivity.currentPreset.getId());
        assertFalse(server.requests.contains("/p51.zip"));
    }

    @Test
    public void aPushShowsItsInfoDialogOnceWithItsImageVideoAndSamples() throws Exception {
        server.files.put("/picture.png", png());
        String kick = server.url("/kick.wav");
        // Gives the kick URL a 100 ms duration so the MediaPlayer shadow can prepare it; the
        // create listener collects each player's shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kick), new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The info JSON sets the button labels, an image, a video link and two named audio
        // samples.
        server.files.put("/info.json", new JSONObject().put("okButtonText", "Get it").put("cancelButtonText", "No")
                .put("image1", server.url("/picture.png")).put("video1", "http://www.youtube.com/watch?v=xyz")
                .put("audio1URL", kick).put("audio1Name", "Kick")
                .put("audio2URL", server.url("/snare.wav")).put("audio2Name", "Snare").toString().getBytes());
        // An info push arrives as JSON in the com.parse.Data extra of the launch intent.
        JSONObject push = new JSONObject().put("action", "showInfoDialog").put("parameters",
                new JSONObject().put("dialogType", "general").put("infoDialogURL", server.url("/info.json")));
        Intent launch = new Intent(app, MainActivity.class).putExtra("com.parse.Data", push.toString());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Waits until the dialog's positive button carries the okButtonText label.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && "Get it".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        // The info JSON is not saved to the files dir, and the push extra is removed from the
        // intent.
        assertFalse(new File(app.getFilesDir(), "info.json").exists());
        assertFalse(controller.get().getIntent().hasExtra("com.parse.Data"));
        // The content's children in order: 0 the picture, 1 the video link, 2 the first sample
        // (Kick), 3 the label of the second sample (Snare).
        ViewGroup content = (ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        ImageView picture = (ImageView) content.getChildAt(0);
        waitUntil(() -> picture.getDrawable() != null);
        assertTrue(server.requests.contains("/picture.png"));
        content.getChildAt(1).performClick();
        Intent video = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://www.youtube.com/watch?v=xyz", video.getStringExtra("video_link"));
        assertEquals("Snare", ((TextView) content.getChildAt(3)).getText().toString());
        // Clicking the first sample creates a MediaPlayer on the kick URL and starts it.
        content.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(kick), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // A presetInfo push shows the description of pack 61 from the cached config.
        config(pack("61", "Info pack", "1", 0, 1).put("description", "All about it"));
        new PresetDownloadTask(app, server.url("/presets_config"), app.getFilesDir() + "/presets_config", true,
                code -> { }).execute();
        waitUntil(() -> new File(app.getFilesDir(), "presets_config").exists());
        push = new JSONObject().put("action", "showInfoDialog").put("parameters",
                new JSONObject().put("dialogType", "presetInfo").put("presetId", "61"));
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("com.parse.Data", push.toString())).setup();
        assertEquals("All about it", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // an info push without a dialog type shows nothing and is still taken off the intent
        push = new JSONObject().put("action", "showInfoDialog").put("parameters", new JSONObject());
        MainActivity started = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("com.parse.Data", push.toString())).setup().get();
        assertFalse(started.getIntent().hasExtra("com.parse.Data"));
    }

    @Test
    public void theBannersListSetsOrClearsItsFlag() throws Exception {
        // A non-empty banner list sets has_presets_banner, an empty array removes the key, and
        // when nothing is served the cached banners_presets.json is deleted.
        server.files.put("/banners_presets.json", "[{\"id\":\"1\"}]".getBytes());
        PadScreenTest.start();
        waitUntil(() -> app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("has_presets_banner", false));

        server.files.put("/banners_presets.json", "[]".getBytes());
        PadScreenTest.start();
        waitUntil(() -> !app.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("has_presets_banner"));

        server.files.remove("/banners_presets.json");
        PadScreenTest.start();
        waitUntil(() -> !new File(app.getFilesDir(), "banners_presets.json").exists());
    }

    @Test
    public void builtInAndDevSamplesNeverGetTheDpmHeader() throws Exception {
        File dev = new File(AppUtils.getStoragePath("Drumpad Machine Dev Samples"), "snare.wav");
        RecordingTest.writeWav(dev, new short[]{5, 5});
        ActivityController<MainActivity> controller = PadScreenTest.start();
        MainActivity activity = controller.get();
        String[] paths = new String[24];
        paths[0] = dev.getPath();
        // A dev preset with only pad 0 set is saved and then loaded under id "-1".
        new Preset("Dev Preset", "-1", paths, new byte[24], new boolean[24]).save(activity, "dev_preset.pr");
        activity.loadPreset("-1");
        waitUntil(() -> MainActivity.loadingDialog == null);
        // Even after the loaded report, a stop and a short wait, the dev sample still starts with
        // "RIFF".
        shadowOf(MainActivity.soundPool).notifyPathLoaded(dev.getPath(), true);
        controller.pause().stop();
        Thread.sleep(50);
        assertEquals("RIFF", header(dev));
    }
}
