/*
 * Runs the main drum-pad screen. It lays out one or two scenes of Pad views, loads the current
 * preset's samples into a shared SoundPool, and plays and fades pad streams on touch. It also
 * records, runs per-pad sequencer loops, and routes the side menu, ads, coin wallet, push payloads
 * and preset downloads. A preset id goes through loadPreset, which builds currentPreset, then
 * applyCurrentPreset, which applies it and starts a StartRunnable thread; loadPadSamples fills
 * soundPool, loadedSamplePaths and padSampleInfos, indexed by pad number. Most playback state is
 * static and shared with other classes. onStop releases soundPool unless releaseOnStop was
 * cleared, and onRestart or playPad rebuilds it; remote sample files carry a "DPM " marker that is
 * swapped back to a RIFF header before loading.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melvatia.drumpadmachine.ui.DrumpadLayout;
import com.melvatia.drumpadmachine.ui.Pad;
import com.melvatia.drumpadmachine.ui.FadeTransitionDrawable;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.music.dashicrt.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    /**
     * Volume a faded stream drops to at once in fadePad; it is also stored as the starting "vol"
     * of each activeStreams entry.
     */
    private final static float fadeStartVolume = 0.8333333f;
    /**
     * Request codes tell the results of startActivityForResult apart in onActivityResult;
     * GET_PRESET_REQUEST_CODE and OPEN_SETTINGS_REQUEST_CODE are package-visible so other screens
     * can use them.
     */
    static final int GET_PRESET_REQUEST_CODE = 7861;
    private static final int PAD_SEQUENCER_REQUEST_CODE = 64621;
    private static final int PICK_SAMPLE_REQUEST_CODE = 48652;
    static final int OPEN_SETTINGS_REQUEST_CODE = 0;
    private static final int GET_COINS_REQUEST_CODE = 7517;

    /**
     * menuMode value that shows the pitch header and pad menus; 0 is the normal control-button
     * mode.
     */
    private final static byte MODE_PITCHING = 1;

    /**
     * Shared by all pads and null between releaseSoundPool and the next initSoundPool; playPad and
     * onRestart recreate it on demand.
     */
    static SoundPool soundPool;
    static AlertDialog loadingDialog;
    static View splashScreen;
    /**
     * Non-null only while a recording runs; playPad and fadePad log clips and volume changes to
     * it.
     */
    static WavRecorder recorder;
    /**
     * Maps SoundPool sample ids to file paths so releaseSoundPool can put the "DPM " marker back
     * on each loaded remote file; recreated with every new pool, because sample ids belong to one
     * pool.
     */
    static HashMap<Integer, String> loadedSamplePaths;
    static Preset currentPreset;
    /**
     * Every Pad view in pad-number order, first scene then second; rebuilt by setupLayout whenever
     * the layout is inflated.
     */
    static ArrayList<Pad> pads;
    /**
     * Each entry holds a stream "id" and its current "vol"; fadePad posts streamFadeTask only when
     * this list is empty, so at most one pass is pending.
     */
    static ArrayList<HashMap<String, Object>> activeStreams = new ArrayList<HashMap<String, Object>>();
    /**
     * With no Looper given, this Handler binds to the looper of the thread that first initialises
     * the class.
     */
    static Handler handler = new Handler();

    /**
     * Entry i belongs to pad i and holds the SoundPool "id" and a "file" that is either a String
     * path or an Integer resource id; onConfigurationChanged reapplies it to newly inflated pads.
     */
    private static ArrayList<HashMap<String, Object>> padSampleInfos;
    /**
     * Set by releaseSoundPool and cleared by initSoundPool; loadPadSamples stops early when it is
     * set, since the pool is gone.
     */
    private static boolean soundPoolReleased;
    /**
     * Coin balance taken from the wallet response in applyWalletResponse and shown in the coins
     * indicator.
     */
    private static int coinCount;
    /**
     * openInnerScreen clears this so the next onStop keeps the SoundPool; that onStop sets it back
     * to true, so a cleared value lasts for one stop only.
     */
    private static boolean releaseOnStop = true;
    private static boolean adsEnabled = true;
    /**
     * False when the Play services check fails during onCreate; onStart then skips all wallet
     * work.
     */
    static boolean walletReady = true;

    /**
     * Posted on handler by fadePad and removed in releaseSoundPool, which also empties
     * activeStreams.
     */
    static Runnable streamFadeTask = new VolumeFadeRunnable();

    /**
     * Both scenes exist in landscape; in portrait the second exists only when sceneCount is above
     * 1.
     */
    DrumpadLayout firstScene, secondScene;
    private boolean loopMode = false;
    /**
     * Pads whose loop is on; onConfigurationChanged swaps each entry for the new view with the
     * same pad number so later removals still find it.
     */
    ArrayList<Pad> loopingPads = new ArrayList<>();
    /**
     * startSequencerThread starts a new thread only while this is null; stopSequencerThread quits
     * sequencerHandler's looper and nulls both.
     */
    Thread sequencerThread;
    Handler sequencerHandler;
    /**
     * Count of open sequencer screens; when it equals loopingPads.size(), the ticking thread is
     * stopped and curTick reset.
     */
    byte openSequencers = 0;
    /**
     * Read by setupLayout and setControlMode to decide whether a second scene is inflated and
     * handled.
     */
    byte sceneCount = 2;
    /**
     * Reset to -1 whenever loadPresetFromJson starts.
     */
    int pendingPadNum = -1;
    Handler uiHandler = new Handler();
    private Bitmap sequenceIcon;
    private Bitmap pausedSequenceIcon;

    /**
     * Current sequencer step; passed to SequencerActivity and reset to 0 each time the ticking
     * thread stops.
     */
    byte curTick = 0;

    /**
     * Length of one sequencer step, a quarter of a beat, set by setBpm; 120 BPM gives 125 ms.
     */
    int stepDurationMs;
    /**
     * 0 for the normal control buttons or MODE_PITCHING; setControlMode sets it and onBackPressed
     * and finish read it.
     */
    private byte menuMode = 0;
    /**
     * True while the preset id "-1" is loaded; onStop then saves the pads' current samples,
     * colours and stop-on-release flags to dev_preset.pr.
     */
    private boolean devPresetActive = false;
    /**
     * Toggled by the dev buttons' onClick handlers, which also set their pressed backgrounds; read
     * through the is... getters.
     */
    private boolean sampleModeOn = false;
    private boolean modeOn = false;
    private boolean pickColorMode = false;

    /**
     * Indexed by a preset colour number, so colour numbers must stay within 0 to 4; both arrays
     * use the same order.
     */
    private int[] bgColorRes;
    private int[] fadingColorRes;

    /**
     * Null in landscape, where both scenes sit side by side; setControlMode checks for null before
     * reading it.
     */
    ViewFlipper sceneFlipper;

    /**
     * Set when recording is asked for and cleared by the first playPad during the recording.
     */
    private boolean recordRequested;

    /**
     * Registered in onCreate only when SignInState is 1; onDestroy unregisters it under the same
     * check.
     */
    private WeakActivityReceiver stateFixingReceiver;
    private TextPaint newPresetsPaint;
    /**
     * Half the new-presets text size, read by callers through getNewPresetsTextOffset.
     */
    private float newPresetsTextOffset;

    /**
     * First default preset id; loadPreset falls back to it when a downloaded preset is outdated,
     * incomplete or unreadable.
     */
    String defaultPresetId = PresetsManager.defaultIds()[0];

    // receivers ---
    private BroadcastReceiver newPresetsReceiver = new StateReceiver(this);

    /**
     * Each receiver is registered for its local broadcast in onCreate and unregistered in
     * onDestroy; userDataReceiver only when Features.enabled.
     */
    private BroadcastReceiver patternReceiver = new PadCheckedReceiver(this);

    private BroadcastReceiver seqLengthReceiver = new SequencerLengthReceiver(this);

    private BroadcastReceiver loadPresetReceiver = new PresetIdReceiver(this);

    private BroadcastReceiver tempoReceiver = new BpmReceiver(this);

    private BroadcastReceiver userDataReceiver = new DataReceiver(this);
    // ---

    Handler uiUpdateHandler = new DialogDismissHandler(this);
    Runnable tickRunnable = new TickRunnable(this);

    /**
     * Builds the layout and sound pool, restores the last preset, starts config and banner
     * downloads, registers local receivers and sets up the wallet indicator. The order matters:
     * setupLayout must fill pads and the views before loadPreset and the findViewById calls, and
     * initSoundPool must run before samples are loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout(getResources().getConfiguration());

        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Ads mode 3 turns ads off whatever the stored preference says; any other mode follows the
        // "ads_disabled" preference.
        int adsMode = PresetsManager.getAdsMode();
        if (adsMode == 3) {
            setAdsEnabled(false);
        } else {
            adsEnabled = !prefs.getBoolean("ads_disabled", false);
        }
        if (MainActivity.isAdsEnabled()) {
            PresetsManager.initAds(this);
        }

        // The presets config is fetched on every create into the files dir and handed to
        // RefreshCallback.
        PresetDownloadTask dwnTask = new PresetDownloadTask(getApplicationContext(),
                PresetsManager.getConfigUrl(), getFilesDir() + "/presets_config", true, new RefreshCallback(this));
        dwnTask.execute();

        initSoundPool();

        // Launch counter bumped on every onCreate; with the check below, the rating screen opens
        // on launches 5, 10, 15 and so on unless "do_not_rate" is set.
        int launchNum = prefs.getInt("launch_num", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launch_num", ++launchNum);
        editor.apply();

        // These five receivers are unregistered in the same set in onDestroy; adding one here
        // needs a matching removal there.
        LocalBroadcastManager.getInstance(this).registerReceiver(newPresetsReceiver, new IntentFilter("new-presets-updated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(patternReceiver, new IntentFilter("pattern-changed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(seqLengthReceiver, new IntentFilter("seq-length-changed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(loadPresetReceiver, new IntentFilter("load-preset"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tempoReceiver, new IntentFilter("tempo-changed"));

        // Hardware volume keys adjust the music stream the SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // pad background colors
        bgColorRes = new int[]{
                R.drawable.pad_bg_blue,
                R.drawable.pad_bg_purple,
                R.drawable.pad_bg_green,
                R.drawable.pad_bg_yellow,
                R.drawable.pad_bg_red
        };

        // /pad background colors

        // pad fading colors
        fadingColorRes = new int[]{
                R.drawable.pad_fading_blue,
                R.drawable.pad_fading_purple,
                R.drawable.pad_fading_green,
                R.drawable.pad_fading_yellow,
                R.drawable.pad_fading_red
        };
        // /pad fading colors

        String presetId = prefs.getString("cur_preset_id", defaultPresetId);

        // Shown until loading ends; applyCurrentPreset only builds its loading dialog when this
        // view is INVISIBLE, so the first load shows the splash and no dialog.
        splashScreen = findViewById(R.id.splashScreen);
        splashScreen.setVisibility(View.VISIBLE);

        // Decoded once here and handed to pads through getSequenceIcon and getPausedSequenceIcon.
        sequenceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pad_sequence);
        pausedSequenceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pad_paused_sequence);

        loadPreset(presetId);

        // Example: launch_num goes from 9 to 10, 10 % 5 is 0, so the rating activity starts if
        // "do_not_rate" is still false.
        if (launchNum != 0 && launchNum % 5 == 0 && !prefs.getBoolean("do_not_rate", false)) {
            Intent intent = new Intent(this, AskForRatingActivity.class);
            startActivity(intent);
        }

        // Paint for the new-presets count, read by callers through getNewPresetsPaint.
        newPresetsPaint = new TextPaint();
        newPresetsPaint.setColor(Color.WHITE);
        newPresetsPaint.setTextSize(getResources().getDimension(R.dimen.new_presets_indicator_text_size));
        newPresetsTextOffset = 0.5f * getResources().getDimension(R.dimen.new_presets_indicator_text_size);

        if (Features.enabled) {
            LocalBroadcastManager.getInstance(this).registerReceiver(userDataReceiver, new IntentFilter("got_user_data"));
            findViewById(R.id.coinsIndicator).setVisibility(View.VISIBLE);
            PresetsManager.loadCoins(this, new PlaybackListener(this));

            // State 1 waits for a "set_state_fixing" broadcast; states 2 and 3 check Play
            // services, and a missing, invalid or outdated service hides the coins indicator and
            // sets walletReady false.
            int state = SignInState.getState();

            switch (state) {
                case 1:
                    stateFixingReceiver = new WeakActivityReceiver(this);
                    LocalBroadcastManager.getInstance(this).registerReceiver(stateFixingReceiver, new IntentFilter("set_state_fixing"));
                    break;
                case 2:
                case 3:
                    int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                    if (code == ConnectionResult.SERVICE_MISSING
                            || code == ConnectionResult.SERVICE_INVALID
                            || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        walletReady = false;
                        findViewById(R.id.coinsIndicator).setVisibility(View.GONE);
                        break;
                    }
                    walletReady = true;
                    break;
            }
        }

        String bannersUrl = PresetsManager.getBannersUrl();
        BannerCallback bannerCallback = new BannerCallback(this);

        // Banners are requested only when online; offline, no banner download starts.
        if (AppUtils.isOnline(this)) {
            PresetDownloadTask bannersLoader = new PresetDownloadTask(getApplicationContext(), bannersUrl,
                    getFilesDir() + "/banners_presets.json", true, bannerCallback);
            bannersLoader.execute();
        }
    }

    /**
     * Rebuilds the whole layout in place, so every new Pad view must get back its mode, colours,
     * samples, stop-on-release flags and loop state from the fields that outlive the views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupLayout(newConfig);
        // setControlMode rebuilds the control buttons for the kept menuMode and fades any streams
        // the new pads hold.
        setControlMode(menuMode);
        applyPadColors();

        // In portrait, ads mode 3 removes the ads view again, since setupLayout inflated a fresh
        // one.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && PresetsManager.getAdsMode() == 3) {
            setAdsEnabled(false);
        }

        // The layout was re-inflated, so the new Pad views get their samples and settings from
        // padSampleInfos again. Entry i belongs to pad i and is null while that pad has no sample.
        for (int i = 0; i < padSampleInfos.size(); i++) {
            Pad pad = pads.get(i);
            HashMap<String, Object> sampleInfo = padSampleInfos.get(i);

            // The cast picks the Pad.setSample overload: a String path from loadSampleFile or an
            // Integer resource id from loadResSample.
            if (sampleInfo != null && sampleInfo.get("file") instanceof String) {
                pad.setSample((Integer) sampleInfo.get("id"), (String) sampleInfo.get("file"));
            } else if (sampleInfo != null) {
                pad.setSample((Integer) sampleInfo.get("id"), (Integer) sampleInfo.get("file"));
            }
            pad.setStopOnRelease(currentPreset.getStopOnRelease(i));
        }

        // Each old looping view is replaced by the new view with the same pad number, which gets a
        // cloned pattern and the same sequencer length; the list slot is overwritten so
        // removeLoopingPad later finds the new view.
        for (int i = 0; i < loopingPads.size(); i++) {
            Pad loopingPad = loopingPads.get(i);
            int padNum = loopingPad.getPadNum();

            Pad pad = pads.get(padNum);
            pad.setIsLooped(true);
            pad.setPattern(loopingPad.getPattern().clone());
            pad.setSequencerLength(loopingPad.getSequencerLength());

            loopingPads.set(i, pad);
        }
    }

    /**
     * Inflates activity_main, places the scenes for the orientation, collects and numbers the pads
     * and adds a fresh main side-menu fragment. setContentView replaces the whole view tree, so
     * callers must reapply pad state after this.
     */
    private void setupLayout(Configuration config) {
        setContentView(R.layout.activity_main);

        // Landscape puts both scenes into scenes_container. Children start as [sceneA, sceneB];
        // spacers inserted at 0, 2 and 4 give [spacer1, sceneA, spacer2, sceneB, spacer3], with
        // spacer widths weighted 1:2:1.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup scenesContainer = (ViewGroup) findViewById(R.id.scenes_container);
            getLayoutInflater().inflate(R.layout.drumpad_scene, scenesContainer);
            firstScene = (DrumpadLayout) scenesContainer.getChildAt(0);

            getLayoutInflater().inflate(R.layout.drumpad_scene, scenesContainer);
            secondScene = (DrumpadLayout) scenesContainer.getChildAt(1);
            View v = new View(this);
            scenesContainer.addView(v, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            v = new View(this);
            scenesContainer.addView(v, 2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            v = new View(this);
            scenesContainer.addView(v, 4, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            sceneFlipper = null;
        } else {
            // Portrait puts the scenes into a ViewFlipper; switchScene flips between child 0 and
            // child 1.
            sceneFlipper = (ViewFlipper) findViewById(R.id.sceneFlipper);

            getLayoutInflater().inflate(R.layout.drumpad_scene, sceneFlipper);
            firstScene = (DrumpadLayout) sceneFlipper.getChildAt(0);

            if (sceneCount > 1) {
                getLayoutInflater().inflate(R.layout.drumpad_scene, sceneFlipper);
                secondScene = (DrumpadLayout) sceneFlipper.getChildAt(1);
            }
        }

        // The second scene's pads are appended after the first's, so assignPadNums numbers the
        // first scene first and the second scene after it.
        pads = collectPads(firstScene);
        firstScene.setPads(pads);

        if (sceneCount > 1) {
            ArrayList<Pad> pads2 = collectPads(secondScene);
            secondScene.setPads(pads2);

            pads.addAll(pads2);
        }

        assignPadNums();

        // The main menu fragment, screen type 0, is added on every call, including each
        // configuration change.
        SideMenuFragment menuFragment = new SideMenuFragment();
        menuFragment.setScreenType((byte) 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.sideMenuList, menuFragment);
        transaction.commit();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be opened by swiping; openMenu still opens it in code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new MenuDrawerListener(this, drawerLayout));
    }

    /**
     * Resets the controls to normal mode, reloads the BPM, refreshes the wallet and ads, starts
     * analytics and a throttled config check, and handles a push payload once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Ads may have been bought on another screen, which only writes "ads_disabled"; the flag
        // is applied here.
        if (adsEnabled && prefs.getBoolean("ads_disabled", false)) {
            setAdsEnabled(false);
        }

        ViewGroup controlButtonsParent = (ViewGroup) findViewById(R.id.controlButtonsParent);
        controlButtonsParent.removeAllViews();
        menuMode = 0;
        setControlMode(menuMode);

        loadBpm();

        if (Features.enabled) {
            if (walletReady) {
                // Signed in: show the cached coin count at once, send any purchases saved in
                // "unsaved_purchases", then reload coins with a silent callback. Online but signed
                // out: show the spinner and load. Offline: show the log-in text.
                if (CoinWallet.isSignedIn()) {
                    showCoinsIndicator(this);

                    ((TextView) findViewById(R.id.coinsCount)).setText(Integer.toString(coinCount));

                    if (prefs.contains("unsaved_purchases")) {
                        CoinWallet.flushPurchases(true, this);
                    }
                    CoinWallet.loadCoins(new SilentPresetCallback(this), new WeakReference<Activity>(this));
                } else if (AppUtils.isOnline(this)) {
                    showCoinsLoading(this);

                    CoinWallet.loadCoins(this, false, new PresetCallback(this));
                } else {
                    showLoginCoins(this);
                }
            }
            PresetsManager.refreshAds(this);
        } else {
            findViewById(R.id.coinsIndicator).setVisibility(View.GONE);
        }

        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this);

        // check for preset updates
        long lastCheck = prefs.getLong("presets-config-last-check", 0);
        // The config is re-checked only when more than 30 minutes (1,800,000 ms) have passed; a
        // last check 20 minutes ago skips it.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheck > 30 * 60 * 1000) { // 30 minutes
            PresetDownloadTask dwnTask = new PresetDownloadTask(getApplicationContext(),
                    PresetsManager.getConfigUrl(), getFilesDir() + "/presets_config", true,
                    new UpdateCheckCallback(this, prefs));
            dwnTask.execute();
        }

        // The push payload in the "com.parse.Data" extra is read only when online. After it is
        // handled, the extra is removed and the intent replaced, so a later onStart does not
        // handle it again; on a JSON error the extra stays.
        if (AppUtils.isOnline(this)) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            if (extras != null && extras.containsKey("com.parse.Data")) {
                String pushJson = getIntent().getExtras().getString("com.parse.Data");

                try {
                    JSONObject pushData = new JSONObject(pushJson);
                    handlePushData(pushData);
                    extras.remove("com.parse.Data");
                    intent.replaceExtras(extras);
                    setIntent(intent);
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Only the "showInfoDialog" action does anything: "presetInfo" shows the named preset's info,
     * and "promoteApp" or "general" shows a dialog built from a JSON file at infoDialogURL. Any
     * JSON error, including a missing "parameters" object, ends handling silently.
     */
    private void handlePushData(JSONObject pushData) {
        // Any action other than "showInfoDialog", including a missing one that defaults to
        // "openApp", becomes 1, for which this method does nothing.
        int action = pushData.optString("action", "openApp").equals("showInfoDialog")
                ? 0 : 1;

        try {
            if (action == 0/* info dialog */) {
                JSONObject parameters = pushData.getJSONObject("parameters");

                char dialogType;
                // A missing dialogType is "", which shows no dialog.
                String type = parameters.optString("dialogType", "");
                switch (type) {
                    case "presetInfo":
                        dialogType = 0;
                        break;
                    case "promoteApp":
                        dialogType = 1;
                        break;
                    case "general":
                        dialogType = 2;
                        break;
                    default:
                        // Unknown types map to (char) -1, which no case below matches.
                        dialogType = (char) -1;
                        break;
                }

                switch (dialogType) {
                    case 0:
                        // A presetInfo push without "presetId" does nothing.
                        String presetId = parameters.optString("presetId", null);
                        if (presetId != null) {
                            JSONObject preset = AppUtils.getPresetInfo(this, presetId);
                            AppUtils.showPresetInfo(preset, this);
                        }
                        break;
                    case 1:
                    case 2:
                        String url = parameters.optString("infoDialogURL", "");
                        // The dialog file is cached in the files dir under the name
                        // AppUtils.fileNameFor gives for the URL.
                        String fileName = AppUtils.fileNameFor(url);
                        File file = new File(getFilesDir() + "/" + fileName);

                        if (!file.exists()) {
                            // File missing: it is downloaded, and the callback gets the original
                            // pushData so the push can be handled again once the file is there.
                            PresetDownloadTask dwnTask = new PresetDownloadTask(this, url,
                                    getFilesDir() + "/" + fileName, false, new ConfigCallback(this, pushData));
                            dwnTask.execute();
                        } else {
                            Bundle bundle = new Bundle();

                            try {
                                JSONObject parsed = new JSONObject(AppUtils.readText(openFileInput(fileName)));

                                // Only known keys are copied into the dialog bundle; the audio
                                // names and the second audio URL are copied only when "audio1URL"
                                // exists.
                                if (parsed.has("image1")) {
                                    bundle.putString("image1", parsed.getString("image1"));
                                }
                                if (parsed.has("video1")) {
                                    bundle.putString("video1", parsed.getString("video1"));
                                }
                                if (parsed.has("audio1URL")) {
                                    bundle.putString("audio1URL", parsed.getString("audio1URL"));

                                    if (parsed.has("audio1Name")) {
                                        bundle.putString("audio1Name", parsed.getString("audio1Name"));
                                    }
                                    if (parsed.has("audio2URL")) {
                                        bundle.putString("audio2URL", parsed.getString("audio2URL"));
                                    }
                                    if (parsed.has("audio2Name")) {
                                        bundle.putString("audio2Name", parsed.getString("audio2Name"));
                                    }
                                }
                                if (parsed.has("okButtonText")) {
                                    bundle.putString("okButtonText", parsed.getString("okButtonText"));
                                }
                                if (parsed.has("okButtonLink")) {
                                    bundle.putString("okButtonLink", parsed.getString("okButtonLink"));
                                }
                                if (parsed.has("okButtonLinkAmazon")) {
                                    bundle.putString("okButtonLinkAmazon", parsed.getString("okButtonLinkAmazon"));
                                }
                                if (parsed.has("okButtonLinkAptoide")) {
                                    bundle.putString("okButtonLinkAptoide", parsed.getString("okButtonLinkAptoide"));
                                }
                                if (parsed.has("okButtonLinkSlideme")) {
                                    bundle.putString("okButtonLinkSlideme", parsed.getString("okButtonLinkSlideme"));
                                }
                                if (parsed.has("okButtonLinkYandex")) {
                                    bundle.putString("okButtonLinkYandex", parsed.getString("okButtonLinkYandex"));
                                }
                                if (parsed.has("cancelButtonText")) {
                                    bundle.putString("cancelButtonText", parsed.getString("cancelButtonText"));
                                }

                                // The file is deleted once read, and on any read or parse error
                                // below, so every push of this kind downloads its dialog file
                                // again.
                                file.delete();
                                AppUtils.showInfoDialog(this, bundle, type);
                            } catch (FileNotFoundException e) {
                                file.delete();
                            } catch (IOException e) {
                                file.delete();
                            } catch (JSONException e) {
                                file.delete();
                            }
                        }
                        break;
                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * The push's description file has been downloaded: the push is handled again, now from the
     * file. A failed download leaves no file, and nothing more happens.
     */
    void onPresetDownloaded(JSONObject pushData) {
        String url = pushData.optJSONObject("parameters").optString("infoDialogURL", "");
        // Without this check a failed download would make handlePushData start another download;
        // with it, a missing file ends the chain.
        if (new File(getFilesDir(), AppUtils.fileNameFor(url)).exists()) {
            handlePushData(pushData);
        }
    }

    /**
     * Creates a 24-stream music SoundPool, the builder with AudioAttributes from Lollipop on and
     * the older constructor before, plus a fresh sample-path map and load listener, and clears
     * soundPoolReleased.
     */
    private void initSoundPool() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();

            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            builder.setMaxStreams(24).setAudioAttributes(attrs);
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(24, AudioManager.STREAM_MUSIC, 0);
        }
        loadedSamplePaths = new HashMap<>(24);

        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        soundPoolReleased = false;
    }

    static boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Shows an interstitial on every second request while ads are on. The stored count defaults to
     * 1: the first call saves 2, the next finds 2, shows the ad and saves 1.
     */
    void maybeShowInterstitial(boolean closeApplication) {
        if (isAdsEnabled()) {
            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            int count = prefs.getInt("interstitial_request_count", 1);

            if (count >= 2) {
                PresetsManager.showInterstitial(this, closeApplication);
                count = 1;
            } else {
                count++;
            }

            // update count value
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("interstitial_request_count", count);
            editor.apply();
        }
    }

    public TextPaint getNewPresetsPaint() {
        return newPresetsPaint;
    }

    public float getNewPresetsTextOffset() {
        return newPresetsTextOffset;
    }

    /**
     * onClick target for the back button in the layout.
     */
    public void backPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, submenus 1, 2, 5 and 6 go back to the main menu and any other
        // screen closes the drawer. With it closed, normal mode finishes the activity and other
        // modes return to normal mode.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            SideMenuFragment menuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.sideMenuList);
            if (menuFragment == null) {
                closeDrawer();
            } else {
                switch (menuFragment.getScreenType()) {
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        replaceSideMenu((byte) 0, false);
                        break;
                    default:
                        closeDrawer();
                }
            }
        } else {
            if (menuMode == 0) {
                finish();
            } else {
                setControlMode((byte) 0);
            }
        }
    }

    public void openMenu(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.LEFT);

        AppUtils.trackScreen(Features.isTracking(), getScreenName((byte) 0));
    }

    /**
     * Type 0 opens the drawer on whatever fragment is there; other types first replace the
     * fragment with that screen, then open the drawer and track the screen name.
     */
    void openMenu(byte menuType) {
        if (menuType == 0) {
            openMenu(null);
        } else {
            SideMenuFragment menuFragment = new SideMenuFragment();
            menuFragment.setScreenType(menuType);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.sideMenuList, menuFragment);
            transaction.commit();

            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.openDrawer(Gravity.LEFT);

            AppUtils.trackScreen(Features.isTracking(), getScreenName(menuType));
        }
    }

    /**
     * Type 4 and any other unmapped value give "<unknown screen>".
     */
    static String getScreenName(byte menuType) {
        switch (menuType) {
            case 0:
                return "Menu Main";
            case 1:
                return "Menu Presets";
            case 2:
                return "Menu Records";
            case 3:
                return "Settings";
            case 5:
                return "Store";
            case 6:
                return "More Apps";
            case 7:
                return "Video Feed";
            default:
                return "<unknown screen>";
        }
    }

    void closeDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
        AppUtils.trackScreen(Features.isTracking(), "Main Activity");
    }

    /**
     * fromLeft false slides the new menu in from the right, as going deeper; true slides it in
     * from the left, as going back.
     */
    void replaceSideMenu(byte menuType, boolean fromLeft) {
        SideMenuFragment menuFragment = new SideMenuFragment();
        menuFragment.setScreenType(menuType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fromLeft) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        }
        transaction.replace(R.id.sideMenuList, menuFragment);
        transaction.commit();

        View sideMenuList = findViewById(R.id.sideMenuList);
        sideMenuList.invalidate();
    }

    /**
     * Replaces the current side-menu fragment with a new main menu (type 0) in one transaction,
     * without animation.
     */
    final void resetSideMenu() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment menuFragment = fragmentManager.findFragmentById(R.id.sideMenuList);
        transaction.remove(menuFragment);
        menuFragment = new SideMenuFragment();
        transaction.add(R.id.sideMenuList, menuFragment);
        ((SideMenuFragment) menuFragment).setScreenType((byte) 0);
        transaction.commit();
    }

    /**
     * Returns true only when "ads_disabled" changes from false to true; once it is set, every
     * later call returns false and writes nothing.
     */
    static boolean disableAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        if (!prefs.getBoolean("ads_disabled", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ads_disabled", true);
            editor.apply();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Ads are turned off only on the first purchase that sets the preference; later calls leave
     * ads alone.
     */
    void removeAdsIfPurchased() {
        if (MainActivity.disableAds(this)) {
            setAdsEnabled(false);
        }
    }

    void setAdsEnabled(boolean newState) {
        if (newState) {
            adsEnabled = true;
            PresetsManager.showAds(this);
        } else {
            adsEnabled = false;
            removeAdsView();
        }
    }

    /**
     * onStop may have released the pool; it is rebuilt and all pad samples reloaded before the
     * activity restarts.
     */
    @Override
    protected void onRestart() {
        if (soundPool == null) {
            initSoundPool();
            reloadPresetSamples();
        }

        super.onRestart();
    }

    /**
     * Ends recording, holds loops and fades streams, closes the session, saves the dev preset,
     * closes the drawer, releases held touches, and releases the sound pool unless openInnerScreen
     * asked to keep it for this one stop.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // stop recorder
        if (recorder != null) {
            stopRecording();
        }

        stopPadLoops();
        refreshPads();

        FlurryAgent.onEndSession(this);

        if (devPresetActive) {
            // The dev preset is saved with 24 slots; slots beyond the pad list stay null, 0 and
            // false. loadPreset reads this file back when the id is "-1".
            String[] samplePaths = new String[24];
            byte[] colors = new byte[24];
            boolean[] stopOnRelease = new boolean[24];

            for (int i = 0; i < pads.size(); i++) {
                Pad pad = pads.get(i);
                samplePaths[i] = pad.getSamplePath();
                colors[i] = pad.getColorNum();
                stopOnRelease[i] = pad.getStopOnRelease();
            }
            Preset tmpPreset = new Preset("Dev Preset", "-1", samplePaths, colors, stopOnRelease);
            tmpPreset.save(this, "dev_preset.pr");
        }

        closeDrawer();
        // Releasing touches here keeps a pad from staying pressed once the activity is no longer
        // visible.
        firstScene.releaseTouches();

        if (sceneCount > 1) {
            secondScene.releaseTouches();
        }

        // A cleared releaseOnStop skips the release once and is reset to true here.
        if (releaseOnStop) {
            releaseSoundPool();
        } else {
            releaseOnStop = true;
        }
    }

    /**
     * Stops fading, unloads and releases the pool, then marks remote sample files with "DPM "
     * again. soundPoolReleased is set first so a loadPadSamples still running stops early.
     */
    static void releaseSoundPool() {
        soundPoolReleased = true;
        handler.removeCallbacks(MainActivity.streamFadeTask);
        activeStreams.clear();
        if (soundPool != null) {
            unloadSamples();
            soundPool.release();
            soundPool = null;
        }

        // Only remote presets have their files re-marked; if the map changes while it is walked,
        // the rest of the files are skipped.
        if (loadedSamplePaths != null && currentPreset.isRemote()) {
            try {
                for (Map.Entry<Integer, String> entry : loadedSamplePaths.entrySet()) {
                    writeDpmHeader(entry.getValue());
                }
            } catch (ConcurrentModificationException e) {

            }
        }
    }

    static boolean getReleaseOnStop() {
        return releaseOnStop;
    }

    static void setReleaseOnStop(boolean val) {
        releaseOnStop = val;
    }

    /**
     * The ads view is removed before super.onDestroy; every receiver registered in onCreate is
     * unregistered under the same conditions.
     */
    @Override
    protected void onDestroy() {
        removeAdsView();

        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(newPresetsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(patternReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(seqLengthReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadPresetReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tempoReceiver);

        if (Features.enabled) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userDataReceiver);
            PurchaseHelper.unbindBillingService(getApplicationContext());

            // Matches the onCreate registration, which happened only in sign-in state 1.
            if (SignInState.getState() == 1) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(stateFixingReceiver);
            }
        }
    }

    /**
     * Empties the ads container and detaches it from the bottom panel; once detached, later calls
     * find no container and do nothing.
     */
    private void removeAdsView() {
        ViewGroup adsGroup = (ViewGroup) findViewById(R.id.adsContainer);
        if (adsGroup != null) {
            adsGroup.removeAllViews();
            ((ViewGroup) findViewById(R.id.bottomPanel)).removeView(adsGroup);
        }
    }

    /**
     * Sets menuMode, fades every playing pad, then replaces the control buttons with the mode's
     * layout. Mode 0 shows the normal buttons, with the record button pressed while recording, and
     * hides pad menus. MODE_PITCHING shows the pitch header and pad menus and holds loops.
     */
    void setControlMode(byte mode) {
        menuMode = mode;

        refreshPads();

        ViewGroup controlButtonsParent = (ViewGroup) findViewById(R.id.controlButtonsParent);
        controlButtonsParent.removeAllViews();
        ImageButton btnRecord;

        switch (mode) {
            case 0:
                getLayoutInflater().inflate(R.layout.main_activity_control_buttons, (ViewGroup) findViewById(R.id.controlButtonsParent));

                if (recorder != null) {
                    btnRecord = (ImageButton) findViewById(R.id.toggleButtonRecord);
                    btnRecord.setImageResource(R.drawable.top_menu_icon_rec_pressed);

                    // Pressed backgrounds differ by orientation, as the buttons are laid out
                    // horizontally in portrait and vertically in landscape.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        btnRecord.setBackgroundResource(R.drawable.button_center_hor_pressed);
                    } else {
                        btnRecord.setBackgroundResource(R.drawable.button_center_ver_pressed);
                    }
                }

                hidePadMenus();
                updateNewPresetsMarker();
                AppUtils.trackScreen(Features.isTracking(), "Main Activity");
                break;
            case MODE_PITCHING:
                getLayoutInflater().inflate(R.layout.menu_header_pitch, (ViewGroup) findViewById(R.id.controlButtonsParent));
                TextView headerText = (TextView) findViewById(R.id.textMenuHeader);
                headerText.setText(R.string.pitch);
                showPadMenus();
                stopPadLoops();
                AppUtils.trackScreen(Features.isTracking(), "Pitch Activity");
                break;
        }

        // The freshly inflated scene button shows scene A; when the flipper is on child 1 it is
        // switched to the scene B icon.
        if (sceneCount > 1) {
            if (sceneFlipper != null && sceneFlipper.getDisplayedChild() == 1) {
                ImageButton btnChangeScene = (ImageButton) findViewById(R.id.btnChangeScene);
                btnChangeScene.setImageResource(R.drawable.top_menu_icon_scene_b_states);
            }
        }
    }

    /**
     * Shows the unseen-presets count from AppUtils, or hides the marker when it is 0; the marker
     * is absent outside normal mode, hence the null check.
     */
    final void updateNewPresetsMarker() {
        int count = AppUtils.getNewCount(getApplicationContext());
        TextView marker = (TextView) findViewById(R.id.newPresetsMarker);
        if (marker != null) {
            if (count > 0) {
                marker.setVisibility(View.VISIBLE);
                marker.setText(Integer.toString(count));
            } else {
                marker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In pitch mode a finish call returns to normal mode instead of closing the activity.
     */
    @Override
    public void finish() {
        if (menuMode == MODE_PITCHING) {
            setControlMode((byte) 0);
        } else {
            super.finish();
        }
    }

    /**
     * fadePad skips pads without a stream, so this only fades pads that are sounding.
     */
    private void refreshPads() {
        for (int i = 0; i < pads.size(); i++) {
            Pad pad = pads.get(i);
            fadePad(pad);
        }
    }

    /**
     * Reads the stored BPM, default 120, and sets the step length from it.
     */
    private void loadBpm() {
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int bpm = prefs.getInt("BPM", 120);

        setBpm(bpm);
    }

    /**
     * Integer division: 120 BPM gives 60000 / 120 = 500, / 4 = 125 ms; 90 BPM gives 666 / 4 = 166
     * ms. bpm must be non-zero.
     */
    void setBpm(int bpm) {
        stepDurationMs = 60000 / bpm / 4;
    }

    /**
     * onClick for the portrait scene button: shows the other flipper child with slide animations
     * and swaps the button icon to match; it needs sceneFlipper, which exists only in portrait.
     */
    public void switchScene(View view) {
        ImageButton btnChangeScene = (ImageButton) findViewById(R.id.btnChangeScene);

        if (sceneFlipper.getDisplayedChild() == 0) {
            sceneFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_right));
            sceneFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_left));

            sceneFlipper.setDisplayedChild(1);
            btnChangeScene.setImageResource(R.drawable.top_menu_icon_scene_b_states);
        } else {
            sceneFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_left));
            sceneFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_right));

            sceneFlipper.setDisplayedChild(0);
            btnChangeScene.setImageResource(R.drawable.top_menu_icon_scene_a_states);
        }
    }

    /**
     * Walks a scene's rows and each row's cells, taking every cell's first child as a Pad, so pads
     * come out row by row, left to right.
     */
    private ArrayList<Pad> collectPads(ViewGroup scene) {
        ArrayList<Pad> collectedPads = new ArrayList<Pad>();

        for (int j = 0; j < scene.getChildCount(); j++) {
            ViewGroup row = (ViewGroup) scene.getChildAt(j);

            for (int k = 0; k < row.getChildCount(); k++) {
                ViewGroup rect = (ViewGroup) row.getChildAt(k);
                Pad pad = (Pad) rect.getChildAt(0);

                collectedPads.add(pad);
            }
        }

        return collectedPads;
    }

    /**
     * Each pad's number equals its index in pads, starting at 0.
     */
    private void assignPadNums() {
        int padNum = 0;

        for (int i = 0; i < pads.size(); i++) {
            Pad pad = pads.get(i);
            pad.setPadNum(padNum++);
        }
    }

    /**
     * For each pad, takes its colour number from the preset and sets the pad background plus a
     * fading drawable. The number indexes bgColorRes and fadingColorRes, so it must be 0 to 4.
     */
    private void applyPadColors() {
        for (int i = 0; i < pads.size(); i++) {
            Pad pad = pads.get(i);

            byte colorNum = currentPreset.getColor(pad.getPadNum());

            pad.setColorNum(colorNum);
            pad.setBgRes(bgColorRes[colorNum]);

            TransitionDrawable fadeAnim;
            // The two-argument getDrawable is used from LOLLIPOP_MR1 on, the older one-argument
            // form before it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                fadeAnim = (TransitionDrawable) getResources().getDrawable(fadingColorRes[colorNum], null);
            } else {
                fadeAnim = (TransitionDrawable) getResources().getDrawable(fadingColorRes[colorNum]);
            }

            // Each pad gets its own FadeTransitionDrawable built from the two layers of the
            // colour's TransitionDrawable.
            pad.setFadingAnim(new FadeTransitionDrawable(new Drawable[]{
                    fadeAnim.getDrawable(0), fadeAnim.getDrawable(1)}));
        }
    }

    /**
     * Decides how to open a preset described by JSON: unpaid presets get the purchase dialog, and
     * otherwise storage is checked and the preset is selected if its files are current and
     * complete, or downloaded. Any JSON error selects the first id of AppUtils.allIds().
     */
    void loadPresetFromJson(JSONObject preset) {
        MainActivity.this.pendingPadNum = -1;

        try {
            String presetId = preset.getString("id");
            int priceFlurry = preset.optInt("price");
            // A price above 0 asks for a purchase unless the numeric preset id is already bought.
            if (priceFlurry > 0 && !PresetsManager.isPurchased(this, Integer.parseInt(presetId))) {
                PresetsManager.showPurchaseDialog(this, preset, presetId, priceFlurry);
            } else {
                String extStorageState = Environment.getExternalStorageState();
                boolean extStorageWritable;
                boolean extStorageReady;

                // Mounted storage is ready and writable, read-only storage is only ready, and any
                // other state is neither and only shows a toast.
                if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                    extStorageWritable = true;
                    extStorageReady = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
                    extStorageWritable = false;
                    extStorageReady = true;
                } else {
                    extStorageWritable = false;
                    extStorageReady = false;
                }

                if (extStorageReady) {
                    String presetName = preset.getString("name");
                    JSONObject fileInfos = preset.getJSONObject("files");
                    int filesAmount = fileInfos.length();

                    String dir = AppUtils.getPresetDir(this, presetId);
                    if (dir == null) {
                        AppUtils.showAlert(MainActivity.this, R.string.info, R.string.cannot_access_external_storage,
                                -1, -1, -1, false, -1);
                    } else {
                        File samplesDir = new File(dir);
                        int newVersion;
                        // A missing or non-numeric "version" counts as 1.
                        try {
                            String versionStr = preset.getString("version");
                            newVersion = Integer.parseInt(versionStr);
                        } catch (JSONException | NumberFormatException e) {
                            newVersion = 1;
                        }

                        File versionFile = new File(samplesDir, "version");
                        int currentVersion = AppUtils.readVersion(versionFile);

                        // A newer version downloads only when storage is writable, as in the
                        // later branches.
                        if (newVersion > currentVersion) {
                            // download
                            if (!extStorageWritable) {
                                Toast.makeText(MainActivity.this, R.string.extarnal_storage_not_writable, Toast.LENGTH_LONG).show();
                                return;
                            }
                            JSONArray downloadPathsJson = preset.getJSONArray("downloadPath");
                            String[] downloadPath = new String[downloadPathsJson.length()];
                            for (int j = 0; j < downloadPathsJson.length(); j++) {
                                downloadPath[j] = downloadPathsJson.getString(j);
                            }
                            startPresetDownload(downloadPath, samplesDir, presetId, Integer.toString(newVersion), filesAmount, false);
                        } else {
                            // The "preset_downloaded" marker means an earlier download finished;
                            // the files listed under keys "1" to n are then checked, so 3 files
                            // means keys "1", "2" and "3".
                            File versionMarker = new File(samplesDir, "preset_downloaded");
                            if (versionMarker.exists()) {
                                // check samples for existence
                                boolean fileCorrupted = false;
                                for (int j = 0; j < fileInfos.length(); j++) {
                                    JSONObject currentFileInfo = fileInfos.getJSONObject(Integer.toString(j + 1));
                                    File f = new File(samplesDir, currentFileInfo.getString("filename"));
                                    if (!f.exists()) {
                                        fileCorrupted = true;
                                        break;
                                    }
                                }

                                if (!fileCorrupted) {
                                    selectPreset(presetId, presetName);
                                } else {
                                    // redownloading
                                    versionMarker.delete();
                                    if (!extStorageWritable) {
                                        AppUtils.showAlert(MainActivity.this, R.string.warning,
                                                R.string.preset_corrupted_sd_cart_not_writable,
                                                -1, R.string.ok, -1, false, -1);
                                    } else {
                                        Toast.makeText(MainActivity.this, R.string.preset_corrupted_redownloading, Toast.LENGTH_LONG).show();
                                        JSONArray downloadPathsJson = preset.getJSONArray("downloadPath");
                                        String[] downloadPath = new String[downloadPathsJson.length()];
                                        // Here the raw version string is passed on as it is, with
                                        // "1" when it is missing.
                                        String versionStr;
                                        try {
                                            versionStr = preset.getString("version");
                                        } catch (JSONException e) {
                                            versionStr = "1";
                                        }
                                        for (int j = 0; j < downloadPathsJson.length(); j++) {
                                            downloadPath[j] = downloadPathsJson.getString(j);
                                        }
                                        startPresetDownload(downloadPath, samplesDir, presetId, versionStr, filesAmount, false);
                                    }
                                }
                            } else {
                                // download
                                if (!extStorageWritable) {
                                    Toast.makeText(MainActivity.this, R.string.extarnal_storage_not_writable, Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray downloadPathsJson = preset.getJSONArray("downloadPath");
                                    String[] downloadPath = new String[downloadPathsJson.length()];
                                    String versionStr;
                                    try {
                                        versionStr = preset.getString("version");
                                    } catch (JSONException e) {
                                        versionStr = "1";
                                    }
                                    for (int j = 0; j < downloadPathsJson.length(); j++) {
                                        downloadPath[j] = downloadPathsJson.getString(j);
                                    }
                                    // First download: the same flow as a redownload, but the popup
                                    // may show an interstitial.
                                    startPresetDownload(downloadPath, samplesDir, presetId, versionStr, filesAmount, true);
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.ext_storage_not_available, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // Falls back to the first id of AppUtils.allIds(), logged with the first default
            // preset id as its name.
            selectPreset(AppUtils.allIds()[0], PresetsManager.defaultIds()[0]);
        }
    }

    /**
     * Logs the pick as an analytics event, then loads the preset.
     */
    void selectPreset(String id, String name) {
        AppUtils.logEvent("user_picked_preset", "preset_name", name, "user_action");
        loadPreset(id);
    }

    /**
     * Clears every loop, then builds currentPreset from the dev file, a built-in preset or a
     * downloaded folder, and applies it. Downloaded presets fall back to defaultPresetId when the
     * marker is missing, the version is newer, any file is missing or the JSON is bad.
     */
    void loadPreset(String presetId) {
        resetAllLoops(null);

        if (presetId.equals("-1")) {
            devPresetActive = true;
            // The dev buttons are inserted at index 1 of main_content and every pad is put into
            // edit mode.
            View v = getLayoutInflater().inflate(R.layout.main_activity_dev_buttons, null);
            ViewGroup mainContent = (ViewGroup) findViewById(R.id.main_content);
            mainContent.addView(v, 1);
            for (Pad pad : pads) {
                pad.setEditMode(true);
            }
        } else {
            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cur_preset_id", presetId);
            // commit writes the id at once, so it is stored before the preset loads.
            editor.commit();

            devPresetActive = false;
        }

        if (presetId.equals("-1")/* dev preset */) {
            try {
                String jsonText = AppUtils.readText(openFileInput("dev_preset.pr"));
                JSONObject jsonObject = new JSONObject(jsonText);
                JSONObject fileInfos = jsonObject.getJSONObject("files");
                String presetName = jsonObject.getString("name");
                int filesAmount = fileInfos.length();
                byte[] colors = new byte[filesAmount];
                boolean[] stopOnRelease = new boolean[filesAmount];
                String[] samplePaths = new String[filesAmount];

                // Dev files use keys "1" to n. A missing colour gives 0 and a missing stop flag
                // gives false; a missing or nonexistent filename gives a null path, which leaves
                // the pad empty.
                for (int i = 0; i < fileInfos.length(); i++) {
                    JSONObject currentFileInfo = fileInfos.getJSONObject(Integer.toString(i + 1));

                    try {
                        colors[i] = AppUtils.parseColor(currentFileInfo.getString("color"));
                    } catch (JSONException e) {
                        colors[i] = 0;
                    }
                    try {
                        stopOnRelease[i] = currentFileInfo.getString("stopOnRelease").equals("1");
                    } catch (JSONException je) {
                        stopOnRelease[i] = false;
                    }
                    try {
                        samplePaths[i] = currentFileInfo.getString("filename");
                        File f = new File(samplePaths[i]);
                        if (!f.exists()) {
                            samplePaths[i] = null;
                        }
                    } catch (JSONException je) {
                        samplePaths[i] = null;
                    }
                }

                currentPreset = new Preset(presetName, presetId, samplePaths, colors, stopOnRelease);
            } catch (FileNotFoundException e) {
                currentPreset = new Preset("Dev Preset", presetId);
            } catch (IOException e) {
                currentPreset = new Preset("Dev Preset", presetId);
            } catch (JSONException e) {
                currentPreset = new Preset("Dev Preset", presetId);
            }
            // The dev preset is applied without the clear that reloadPresetSamples requests.
            applyCurrentPreset(false);
        } else {
            JSONObject presetsConfig = AppUtils.getPresetsConfig(getApplicationContext());
            // With no presets config, the id goes straight to PresetsManager.loadPreset.
            if (presetsConfig == null) {
                currentPreset = PresetsManager.loadPreset(presetId);
            } else {
                try {
                    if (AppUtils.isBuiltIn(presetId)) {
                        currentPreset = PresetsManager.loadPreset(presetId);
                    } else {
                        JSONObject preset = presetsConfig.getJSONObject(presetId);
                        String dir = AppUtils.getPresetDir(getApplicationContext(), presetId);
                        File versionMarker = new File(dir, "preset_downloaded");
                        if (versionMarker.exists()) {
                            int newVersion;
                            try {
                                String versionStr = preset.getString("version");
                                newVersion = Integer.parseInt(versionStr);
                            } catch (JSONException | NumberFormatException e) {
                                newVersion = 1;
                            }

                            File versionFile = new File(dir, "version");
                            int currentVersion = AppUtils.readVersion(versionFile);
                            // A newer version in the config means the local files are stale: the
                            // default preset loads and its samples reload here, because the early
                            // return skips the reloadPresetSamples call at the end.
                            if (newVersion > currentVersion) {
                                currentPreset = PresetsManager.loadPreset(defaultPresetId);
                                reloadPresetSamples();
                                return;
                            }

                            JSONObject fileInfos = preset.getJSONObject("files");
                            String presetName = preset.getString("name");
                            int filesAmount = fileInfos.length();
                            byte[] colors = new byte[filesAmount];
                            boolean[] stopOnRelease = new boolean[filesAmount];
                            String[] samplePaths = new String[filesAmount];
                            for (int i = 0; i < filesAmount; i++) {
                                JSONObject currentFileInfo = fileInfos.getJSONObject(Integer.toString(i + 1));
                                colors[i] = AppUtils.parseColor(currentFileInfo.getString("color"));
                                stopOnRelease[i] = currentFileInfo.getString("stopOnRelease").equals("1");
                                // The preset dir and the filename are joined by plain
                                // concatenation.
                                samplePaths[i] = dir + currentFileInfo.getString("filename");
                                File f = new File(samplePaths[i]);
                                if (!f.exists()) {
                                    // One missing file deletes the marker and loads the default
                                    // preset, so the preset must be downloaded again before it
                                    // opens.
                                    versionMarker.delete();
                                    currentPreset = PresetsManager.loadPreset(defaultPresetId);
                                    reloadPresetSamples();
                                    Log.e(getPackageName(), "Opening preset error: file " + samplePaths[i] + " doesn't exists");
                                    return;
                                }
                            }
                            currentPreset = new Preset(presetName, presetId, samplePaths, colors, stopOnRelease);
                        } else {
                            currentPreset = PresetsManager.loadPreset(defaultPresetId);
                        }
                    }
                } catch (JSONException e) {
                    // Any JSON error loads the default preset and deletes the marker of the
                    // requested one.
                    currentPreset = PresetsManager.loadPreset(defaultPresetId);
                    String dir = AppUtils.getPresetDir(getApplicationContext(), presetId);
                    File versionMarker = new File(dir, "preset_downloaded");
                    versionMarker.delete();
                }
            }
            reloadPresetSamples();
        }
    }

    /**
     * Closes the drawer and opens InnerScreenActivity with the screen type. releaseOnStop is
     * cleared so the sound pool survives the coming onStop. A negative request code starts it
     * without expecting a result.
     */
    void openInnerScreen(byte screenType, int requestCode) {
        closeDrawer();
        setReleaseOnStop(false);

        Intent intent = new Intent(this, InnerScreenActivity.class);
        intent.putExtra("type", screenType);
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Reapplies currentPreset with a clear, then reloads samples and colours.
     */
    final void reloadPresetSamples() {
        applyCurrentPreset(true);
    }

    /**
     * Applies the preset and marks it seen (except for the dev preset), refreshing the marker and
     * the main menu list. It shows a 300 dp loading dialog when the splash is INVISIBLE and none
     * exists, starts StartRunnable on a new thread and applies pad colours.
     */
    private void applyCurrentPreset(boolean clear) {
        currentPreset.apply(clear);

        if (!devPresetActive) {
            String id = currentPreset.getId();
            if (!AppUtils.isSeen(this, id)) {
                AppUtils.markSeen(getApplicationContext(), id);
                updateNewPresetsMarker();
                SideMenuFragment menuFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.sideMenuList);
                if (menuFragment != null) {
                    // Only the main menu lists presets with new marks, so only its adapter is
                    // refreshed.
                    if (menuFragment.getScreenType() == 0) {
                        ((BaseAdapter) menuFragment.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        }

        // Only INVISIBLE triggers the dialog; a visible splash, as on first create, shows no
        // dialog, and an existing dialog is not rebuilt.
        if (splashScreen.getVisibility() == View.INVISIBLE) {
            if (loadingDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(getLayoutInflater().inflate(R.layout.dialog_loading_preset, null));
                loadingDialog = builder.create();
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();

                float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        300, getResources().getDisplayMetrics());
                loadingDialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        new Thread(new StartRunnable(this)).start();

        // Colours are applied on the calling thread right away, without waiting for the thread
        // started above.
        applyPadColors();
    }

    /**
     * The download popup shows an interstitial only when showInterstitial is true.
     */
    void startPresetDownload(String[] downloadPath, File samplesDir,
                                     String presetId, String version, int samplesAmount, boolean showInterstitial) {
        Intent intent = new Intent(this, DownloadingPresetPopup.class);

        intent.putExtra("presetUrl", downloadPath);
        intent.putExtra("samplesDir", samplesDir.getAbsolutePath());
        intent.putExtra("presetId", presetId);
        intent.putExtra("presetVersion", version);
        intent.putExtra("samplesAmount", samplesAmount);
        intent.putExtra("showInterstitial", showInterstitial);

        MainActivity.this.startActivity(intent);
    }

    /**
     * Rebuilds padSampleInfos in pad order, filling it from resource ids or sample files.
     * onConfigurationChanged reads it back by index, so each pad's entry sits at its pad number;
     * a pad with a null path keeps a null entry.
     */
    final void loadPadSamples() {
        // Starts as one null per pad, so set by pad number works and pads left without a sample
        // keep null.
        padSampleInfos = new ArrayList<HashMap<String, Object>>(Collections.nCopies(pads.size(), null));

        for (int i = 0; i < pads.size(); i++) {
            Pad pad = pads.get(i);

            // Resource presets load each pad from its resource id; file presets load a path,
            // restoring remote files' headers first.
            if (currentPreset.usesResources()) {
                loadResSample(pad, getPadResourceId(pad.getPadNum()));
            } else {
                String samplePath = getPadSamplePath(pad.getPadNum());

                // A release during loading ends the pass, since the pool is gone.
                if (soundPoolReleased) {
                    return;
                }

                // For remote presets the header must be restored before loading. If that fails,
                // offline falls back to the first fallback preset, and online redownloads the
                // whole preset; either way the pass ends.
                if (currentPreset.isRemote() && !fixWavHeader(samplePath)) {
                    if (!AppUtils.isOnline(this)) {
                        currentPreset = PresetsManager.loadPreset(PresetsManager.fallbackIds()[0]);
                        runOnUiThread(new PresetCorruptedRunnable(this));
                        return;
                    }
                    try {
                        JSONObject preset = AppUtils.getPresetInfo(this, currentPreset.getId());
                        JSONArray downloadPathsJson = preset.getJSONArray("downloadPath");
                        String[] downloadPath = new String[downloadPathsJson.length()];

                        for (int j = 0; j < downloadPathsJson.length(); j++) {
                            downloadPath[j] = downloadPathsJson.getString(j);
                        }

                        File samplesDir = new File(AppUtils.getPresetDir(MainActivity.this, currentPreset.getId()));
                        String versionStr = preset.optString("version");
                        // optString gives "" for a missing version, which becomes "1".
                        if (versionStr.isEmpty()) {
                            versionStr = "1";
                        }

                        JSONObject fileInfos = preset.getJSONObject("files");

                        startPresetDownload(downloadPath, samplesDir, currentPreset.getId(),
                                versionStr, fileInfos.length(), false);
                        return;
                    } catch (JSONException e) {
                        // Bad preset info also falls back to the first fallback preset, with
                        // ReloadRunnable posted to the UI thread.
                        currentPreset = PresetsManager.loadPreset(PresetsManager.fallbackIds()[0]);
                        runOnUiThread(new ReloadRunnable(this));
                        return;
                    }
                } else {
                    loadSampleFile(pad, samplePath);
                    // In the dev preset each pad shows its file name; posting to the pad runs that
                    // on the UI thread.
                    if (devPresetActive) {
                        if (samplePath != null) {
                            File f = new File(samplePath);
                            pad.post(new SampleNameUpdater(this, pad, f));
                        }
                    }
                }
            }
            // Every pad that is reached gets its stop-on-release flag and pitch 0, even one left
            // without a sample.
            pad.setStopOnRelease(currentPreset.getStopOnRelease(pad.getPadNum()));
            pad.setPitch((short) 0);
        }
    }

    /**
     * A null path means the pad has no sample: nothing is loaded and its info entry stays as it is.
     * Otherwise the SoundPool id is recorded so releaseSoundPool can rewrite the file's header
     * later.
     */
    private void loadSampleFile(Pad pad, String samplePath) {
        if (samplePath != null) {
            // Priority 1; the returned id is stored both for the header rewrite on release and on
            // the pad.
            int sampleId = soundPool.load(samplePath, 1);
            loadedSamplePaths.put(sampleId, samplePath);
            pad.setSample(sampleId, samplePath);
            HashMap<String, Object> map = new HashMap<String, Object>(2);
            map.put("id", sampleId);
            map.put("file", samplePath);
            padSampleInfos.set(pad.getPadNum(), map);
        }
    }

    /**
     * Loads a raw resource at priority 1, creating the pool first if it is null, and records the
     * Integer resource id as the pad's "file".
     */
    private void loadResSample(Pad pad, int resId) {
        if (soundPool == null) {
            initSoundPool();
        }

        int id = soundPool.load(getApplicationContext(), resId, 1);
        pad.setSample(id, resId);
        HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("id", id);
        map.put("file", resId);
        padSampleInfos.set(pad.getPadNum(), map);
    }

    /**
     * Unloads every pad's current sample id; does nothing when the pool is already null.
     */
    static void unloadSamples() {
        if (soundPool != null) {
            for (int i = 0; i < pads.size(); i++) {
                Pad pad = pads.get(i);
                MainActivity.unloadPad(pad);
            }
        }
    }

    /**
     * Uses the static pool directly, so it must be non-null when called.
     */
    private static void unloadPad(Pad pad) {
        soundPool.unload(pad.getSampleId());
    }

    // returns true on success
    private boolean fixWavHeader(String filePath) {
        // Opens the file read-write and checks that the first 4 bytes read "DPM "; anything else,
        // including a file shorter than 4 bytes, logs and returns false without writing.
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "rw")) {
            byte[] dpmMarker = new byte[4];
            raf.read(dpmMarker);
            String headerVal = new String(dpmMarker, "US-ASCII");
            if (!headerVal.equals("DPM ")) {
                Log.e(getPackageName(), "Error while restoring " + filePath + " header: header is " + headerVal);
                return false;
            }

            // "RIFF" replaces the marker at offset 0.
            raf.seek(0);

            ByteBuffer bb = ByteBuffer.wrap("RIFF".getBytes("US-ASCII"));
            bb.order(ByteOrder.BIG_ENDIAN);
            raf.write(bb.array());

            // Offset 20 is the audio-format field of a standard WAV fmt chunk: 12 bytes of RIFF
            // header, 4 of "fmt " and 4 of chunk size come first. The next 16 bytes, offsets 20 to
            // 35, are rewritten with fixed values.
            raf.seek(20);
            ByteBuffer shortBuf = ByteBuffer.allocate(2);
            shortBuf.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer intBuf = ByteBuffer.allocate(4);
            intBuf.order(ByteOrder.LITTLE_ENDIAN);

            // Each value is put through a little-endian view, which writes into the buffer's
            // backing array, so array() yields the WAV byte order.
            shortBuf.asShortBuffer().put((short) 1); // PCM
            raf.write(shortBuf.array());

            shortBuf.clear();
            shortBuf.asShortBuffer().put((short) 2); // 2 channels
            raf.write(shortBuf.array());

            intBuf.clear();
            intBuf.asIntBuffer().put(44100); // sample rate
            raf.write(intBuf.array());

            intBuf.clear();
            // Byte rate is sample rate times block align: 44100 × 4 = 176400. All fields are
            // fixed, so remote samples must really be 16-bit stereo 44.1 kHz PCM.
            intBuf.asIntBuffer().put(4 * 44100); // bytes per sec
            raf.write(intBuf.array());

            shortBuf.clear();
            shortBuf.asShortBuffer().put((short) 4); // block align （mono 16bit: 1*16/8 = 2bytes, stereo 16bit: 2*16/8=4bytes)
            raf.write(shortBuf.array());

            shortBuf.clear();
            shortBuf.asShortBuffer().put((short) 16); // bits per sample
            raf.write(shortBuf.array());
        } catch (IOException e) {
            Log.e(getPackageName(), "IOException while loading sound file");
            return false;
        }

        return true;
    }

    /**
     * Reverses fixWavHeader: a file already starting with "DPM " is left alone; any other file
     * gets "DPM " at offset 0 and zeros over offsets 20 to 35. Errors, including a missing file,
     * are ignored.
     */
    static void writeDpmHeader(String filePath) {
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "rw")) {
            byte[] riffMarker = new byte[4];
            raf.read(riffMarker);
            String headerVal = new String(riffMarker, "US-ASCII");
            if (headerVal.equals("DPM ")) {
                return;
            }

            raf.seek(0);

            ByteBuffer bb = ByteBuffer.wrap("DPM ".getBytes("US-ASCII"));
            bb.order(ByteOrder.BIG_ENDIAN);
            raf.write(bb.array());

            raf.seek(20);
            // New Java arrays are all zero, so these writes blank the format fields: 2 + 2 + 4 + 4
            // + 2 + 2 = 16 bytes.
            byte[] shortBuf = new byte[2];
            byte[] intBuf = new byte[4];
            raf.write(shortBuf);
            raf.write(shortBuf);
            raf.write(intBuf);
            raf.write(intBuf);
            raf.write(shortBuf);
            raf.write(shortBuf);
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
    }

    /**
     * Used when entering pitch mode; calls showPlaying on every pad.
     */
    private void showPadMenus() {
        for (int i = 0; i < pads.size(); i++) {
            Pad pad = pads.get(i);
            pad.showPlaying();
        }
    }

    private void hidePadMenus() {
        for (int i = 0; i < pads.size(); i++) {
            Pad pad = pads.get(i);
            pad.clearPlaying();
        }
    }

    /**
     * Rebuilds the pool and samples if needed, then plays the pad's sample at full volume on both
     * channels, priority 100, no loop, at the pad's pitch rate. Returns the SoundPool stream id,
     * which is 0 when play fails. While recording, the clip is logged with its stream id, time and
     * rate.
     */
    public int playPad(Pad pad) {
        if (soundPool == null) {
            initSoundPool();
            reloadPresetSamples();
        }

        int streamId = soundPool.play(pad.getSampleId(), 1, 1, 100, 0, pad.getPitchFloat());

        if (recorder != null) {
            // The first played pad clears the flag set when recording started.
            recordRequested = false;

            // Resource presets log the raw sample id; file presets log the sample path.
            if (currentPreset.usesResources()) {
                recorder.addClip(pad.getRawSampleId(), streamId,
                        System.currentTimeMillis(), pad.getPitchFloat());
            } else {
                recorder.addFileClip(pad.getSamplePath(), streamId,
                        System.currentTimeMillis(), pad.getPitchFloat());
            }
        }

        return streamId;
    }

    /**
     * Starts a fade on the pad's current stream. The first stream added to an empty list schedules
     * the fade task after 20 ms, and later streams join the same pass. The volume drops right away
     * to fadeStartVolume (0.8333), and a recorder, if any, logs the same change. A pad with stream
     * id -1 is ignored.
     */
    public void fadePad(Pad pad) {
        long timestamp = System.currentTimeMillis();

        int streamId = pad.getStreamId();
        if (streamId != -1) {
            // Only the first stream in an empty list posts the task, so one pending task serves
            // every entry.
            if (activeStreams.isEmpty()) {
                handler.postDelayed(streamFadeTask, 20);
            }
            HashMap<String, Object> streamInfo = new HashMap<String, Object>(2);
            streamInfo.put("id", streamId);
            streamInfo.put("vol", fadeStartVolume);
            activeStreams.add(streamInfo);

            if (soundPool != null) {
                soundPool.setVolume(pad.getStreamId(), fadeStartVolume, fadeStartVolume);
            }
            if (recorder != null) {
                recorder.addVolumeEvent(pad.getStreamId(), timestamp, fadeStartVolume);
            }

            // The pad gives up its stream; the activeStreams entry now carries it through the
            // fade.
            pad.clearStream();
        }
    }

    private int getPadResourceId(int padNum) {
        return currentPreset.getResourceId(padNum);
    }

    private String getPadSamplePath(int padNum) {
        return currentPreset.getSamplePath(padNum);
    }

    /**
     * onClick for the record button. Unmounted storage shows a toast and resets the button.
     * Without a recorder it checks free space and starts one. With a recorder it holds loops,
     * fades pads, redraws them and stops.
     */
    public void toggleRecord(View v) {
        String extStorageState = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.ext_storage_not_available), Toast.LENGTH_LONG).show();

            ImageButton imageButtonRecord = (ImageButton) v;
            imageButtonRecord.setImageResource(R.drawable.top_menu_icon_rec_states);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                v.setBackgroundResource(R.drawable.button_center_hor_bg);
            } else {
                v.setBackgroundResource(R.drawable.button_center_ver_bg);
            }
        } else {
            if (recorder == null) {
                // The flag is set before the space check, so it stays true even when recording is
                // refused.
                recordRequested = true;

                // seconds of 16-bit stereo 44.1 kHz audio that fit into the free space
                float freeSeconds = Environment.getExternalStorageDirectory().getFreeSpace() / 44100.0F / 2.0F / 2.0F;

                // Example: 1 GB free gives 1e9 / 176400 ≈ 5669 s; below 30 s, about 5.3 MB,
                // recording is refused with an alert.
                if (freeSeconds < 30) {
                    AppUtils.showAlert(MainActivity.this, R.string.warning, R.string.not_enough_space_to_record,
                            -1, R.string.ok, -1, false, -1);
                } else {
                    ImageButton imageButtonRecord = (ImageButton) v;
                    imageButtonRecord.setImageResource(R.drawable.top_menu_icon_rec_pressed);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        v.setBackgroundResource(R.drawable.button_center_hor_pressed);
                    } else {
                        v.setBackgroundResource(R.drawable.button_center_ver_pressed);
                    }

                    recorder = new WavRecorder(this);
                    // A failed start drops the recorder and puts the button back to its unpressed
                    // look.
                    if (!recorder.start(System.currentTimeMillis())) {
                        recorder = null;
                        imageButtonRecord.setImageResource(R.drawable.top_menu_icon_rec_states);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            v.setBackgroundResource(R.drawable.button_center_hor_bg);
                        } else {
                            v.setBackgroundResource(R.drawable.button_center_ver_bg);
                        }
                    }
                }
            } else {
                stopPadLoops();
                refreshPads();
                for (int i = 0; i < pads.size(); i++) {
                    Pad pad = pads.get(i);
                    pad.invalidate();
                }

                stopRecording();
            }
        }
    }

    /**
     * The record button exists only in the normal-mode layout, so a missing button is skipped.
     */
    void resetRecordButton() {
        ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.toggleButtonRecord);
        if (imageButtonRecord != null) {
            imageButtonRecord.setImageResource(R.drawable.top_menu_icon_rec_states);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageButtonRecord.setBackgroundResource(R.drawable.button_center_hor_bg);
            } else {
                imageButtonRecord.setBackgroundResource(R.drawable.button_center_ver_bg);
            }
        }
    }

    void clearRecorder() {
        recorder = null;
    }

    boolean isRecordRequested() {
        return recordRequested;
    }

    /**
     * The recorder must be non-null; the button resets before the recorder stops and is dropped.
     */
    private void stopRecording() {
        resetRecordButton();
        recorder.stop();
        recorder = null;
    }

    /**
     * onClick for the loop button: flips loopMode and sets the button's look, using bottom-button
     * backgrounds in landscape.
     */
    public void toggleLoopMode(View v) {
        loopMode = !loopMode;

        ImageButton btnToggleLoopMode = (ImageButton) findViewById(R.id.toggleButtonLoop);

        if (btnToggleLoopMode != null) {
            if (loopMode) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    btnToggleLoopMode.setBackgroundResource(R.drawable.button_center_hor_pressed);
                } else {
                    btnToggleLoopMode.setBackgroundResource(R.drawable.button_bottom_pressed);
                }
                btnToggleLoopMode.setImageResource(R.drawable.top_menu_icon_sequencer_pressed);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    btnToggleLoopMode.setBackgroundResource(R.drawable.button_center_hor_bg);
                } else {
                    btnToggleLoopMode.setBackgroundResource(R.drawable.button_bottom_bg);
                }
                btnToggleLoopMode.setImageResource(R.drawable.top_menu_icon_sequencer_states);
            }
        }
    }

    public boolean isLoopMode() {
        return loopMode;
    }

    /**
     * Loops until loopingPads is empty, so toggleLoopMode on a looping pad must take it out of the
     * list. Afterwards all pads are faded and openSequencers is set to 0.
     */
    public void resetAllLoops(View v) {
        while (loopingPads.size() > 0) {
            Pad pad = loopingPads.get(0);
            pad.invalidate();
            pad.toggleLoopMode();
        }
        refreshPads();

        openSequencers = 0;
    }

    /**
     * Holds every looping pad not already held; pads already held are left alone.
     */
    private void stopPadLoops() {
        for (int i = 0; i < loopingPads.size(); i++) {
            Pad pad = loopingPads.get(i);
            if (!pad.isHeld()) {
                pad.toggleHold();
            }
        }
    }

    /**
     * When the counts are equal (0 and 0 for the first loop), the ticking thread is started, a
     * no-op if it runs, and the screen kept on if the pad has a pattern. The pad is then added and
     * its sequencer opened. Example: once onSequencerOpened brings openSequencers to 1, it matches
     * the list size and the thread stops.
     */
    public void addLoopingPad(Pad pad) {
        if (loopingPads.size() == openSequencers) {
            startSequencerThread();

            if (!pad.isPatternEmpty()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        loopingPads.add(pad);
        openSequencer(pad);
    }

    /**
     * After removal, equal counts (for example one looping pad, no open sequencer, then 0 and 0)
     * stop the thread and reset the step to 0.
     */
    public void removeLoopingPad(Pad pad) {
        int index = loopingPads.indexOf(pad);
        if (index != -1) {
            loopingPads.remove(index);

            if (allSequencersClosed()) {
                stopSequencerThread();
                curTick = 0;
            }
        }
    }

    /**
     * When every looping pad has its sequencer open, the background ticking stops and the step
     * resets to 0.
     */
    public void onSequencerOpened() {
        openSequencers++;
        if (openSequencers == loopingPads.size()) {
            stopSequencerThread();
            curTick = 0;
        }
    }

    /**
     * The check runs before the decrement: when all looping pads had their sequencers open,
     * closing one restarts ticking and keeps the screen on.
     */
    public void onSequencerClosed() {
        if (allSequencersClosed()) {
            startSequencerThread();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        openSequencers--;
    }

    /**
     * A held pad is released first; the sequencer receives the pad number, pattern, current step
     * and sequence length, and returns under PAD_SEQUENCER_REQUEST_CODE.
     */
    public void openSequencer(Pad pad) {
        if (pad.isHeld()) {
            pad.toggleHold();
        }

        Intent intent = new Intent(MainActivity.this, SequencerActivity.class);
        intent.putExtra("padNum", pad.getPadNum());
        intent.putExtra("pattern", pad.getPattern());
        intent.putExtra("curTick", curTick);
        intent.putExtra("seqLength", pad.getSequencerLength());
        MainActivity.this.startActivityForResult(intent, PAD_SEQUENCER_REQUEST_CODE);
    }

    public Bitmap getPausedSequenceIcon() {
        return pausedSequenceIcon;
    }

    public Bitmap getSequenceIcon() {
        return sequenceIcon;
    }

    /**
     * True when the two counts match, for example both 0.
     */
    private boolean allSequencersClosed() {
        return (loopingPads.size() == openSequencers);
    }

    /**
     * Starts the TickLooperRunnable thread at maximum priority only when none is recorded.
     */
    private void startSequencerThread() {
        if (sequencerThread == null) {
            sequencerThread = new Thread(new TickLooperRunnable(this));
            sequencerThread.setPriority(Thread.MAX_PRIORITY);
            sequencerThread.start();
        }
    }

    /**
     * Removes pending what-0 messages, quits the looper and lets the screen turn off; the thread
     * reference is cleared even when no handler was set.
     */
    private void stopSequencerThread() {
        if (sequencerHandler != null) {
            sequencerHandler.removeMessages(0);
            sequencerHandler.getLooper().quit();
            sequencerHandler = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        sequencerThread = null;
    }

    /**
     * Routes returned results: presets to load, sequencer closes, picked samples, settings and
     * coin purchases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Pad pad;

        switch (requestCode) {
            case GET_PRESET_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String presetId = data.getStringExtra("presetId");

                    // The dev preset and built-in presets load by id; others need the
                    // "presetDescr" JSON, and a bad one is ignored.
                    if (presetId.equals("-1")/* dev preset */) {
                        loadPreset(presetId);
                    } else {
                        if (AppUtils.isBuiltIn(presetId)) {
                            selectPreset(presetId, data.getStringExtra("presetName"));
                        } else {
                            try {
                                JSONObject preset = new JSONObject(data.getStringExtra("presetDescr"));
                                loadPresetFromJson(preset);
                            } catch (JSONException e) {

                            }
                        }
                    }
                }
                break;
            case PAD_SEQUENCER_REQUEST_CODE:
                // A cancelled sequencer with a pad number turns that pad's loop off.
                // onSequencerClosed runs for every sequencer result, cancelled or not.
                if (resultCode == RESULT_CANCELED && data != null) {
                    int padNum = data.getIntExtra("padNum", -1);
                    if (padNum != -1) {
                        for (int j = 0; j < loopingPads.size(); j++) {
                            pad = loopingPads.get(j);
                            if (pad.getPadNum() == padNum) {
                                pad.toggleLoopMode();
                                pad.invalidate();
                                break;
                            }
                        }
                    }
                }
                onSequencerClosed();
                break;
            case PICK_SAMPLE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    int padNum = data.getIntExtra("padNum", -1);
                    if (padNum != -1) {
                        // The picked file replaces the pad's sample: the old id is unloaded, the
                        // new file loaded and its name shown.
                        pad = pads.get(padNum);
                        unloadPad(pad);
                        String samplePath = data.getStringExtra("samplePath");
                        loadSampleFile(pad, samplePath);
                        pad.setSampleName(new File(samplePath).getName());
                    }
                }
                break;
            case OPEN_SETTINGS_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Settings may have changed the BPM, so the step length is recomputed.
                    loadBpm();
                }
                break;
            case GET_COINS_REQUEST_CODE:
                CoinWallet.handleResult(resultCode, this, new PresetLoadCallback(this));
                break;
        }
    }

    /**
     * onClick for a dev button: toggles sample mode and its pressed background; setMode and
     * pickPadColor below work the same way.
     */
    public void setSample(View v) {
        sampleModeOn = !sampleModeOn;

        if (sampleModeOn) {
            v.setBackgroundResource(R.drawable.button_left_pressed);
        } else {
            v.setBackgroundResource(R.drawable.button_left_bg);
        }
    }

    public void setMode(View v) {
        modeOn = !modeOn;

        if (modeOn) {
            v.setBackgroundResource(R.drawable.button_center_hor_pressed);
        } else {
            v.setBackgroundResource(R.drawable.button_center_hor_bg);
        }
    }

    public boolean isSampleMode() {
        return sampleModeOn;
    }

    public boolean isModeOn() {
        return modeOn;
    }

    public boolean isPickColorMode() {
        return pickColorMode;
    }

    /**
     * The picked sample comes back in onActivityResult under PICK_SAMPLE_REQUEST_CODE with the
     * same pad number.
     */
    public void openPickSample(int padNum) {
        Intent intent = new Intent(this, PickSampleActivity.class);
        intent.putExtra("padNum", padNum);
        MainActivity.this.startActivityForResult(intent, PICK_SAMPLE_REQUEST_CODE);
    }

    public void pickPadColor(View v) {
        pickColorMode = !pickColorMode;

        if (pickColorMode) {
            v.setBackgroundResource(R.drawable.button_right_pressed);
        } else {
            v.setBackgroundResource(R.drawable.button_right_bg);
        }
    }

    public boolean isDevPreset() {
        return devPresetActive;
    }

    public int[] getBgColors() {
        return bgColorRes;
    }

    static int getCoinCount() {
        return coinCount;
    }

    /**
     * Reads the wallet JSON: "current_coins" is required, and "presetIds" may be an array or an
     * object whose values are taken in key order. "is_ads_removed" equal to "1" removes ads on the
     * main screen, then purchased presets are synced. A JSON error stops at that point, so
     * coinCount may already be updated.
     */
    static void applyWalletResponse(String json, Activity activity) {
        try {
            JSONObject response = new JSONObject(json);
            coinCount = response.getInt("current_coins");

            JSONArray purchasedIds;
            try {
                purchasedIds = response.getJSONArray("presetIds");
            } catch (JSONException e2) {
                JSONObject tmpObj = response.getJSONObject("presetIds");
                purchasedIds = tmpObj.toJSONArray(tmpObj.names());
            }

            boolean isRemoveAds = response.optString("is_ads_removed", "0").equals("1");

            if (isRemoveAds && activity instanceof MainActivity) {
                ((MainActivity) activity).removeAdsIfPurchased();
            }

            PresetsManager.syncPresets(activity, purchasedIds);
        } catch (JSONException e) {

        }
    }

    /**
     * Hides the coin icon and its animation and shows the log-in text; skipped when the screen has
     * no coins indicator.
     */
    static void showLoginCoins(Activity activity) {
        ViewGroup coinsIndicatorGroup = (ViewGroup) activity.findViewById(R.id.coinsIndicator);
        if (coinsIndicatorGroup != null) {
            ImageView coinsIcon = (ImageView) coinsIndicatorGroup.findViewById(R.id.imageViewCoins);
            coinsIcon.setVisibility(View.GONE);
            coinsIcon.setAnimation(null);
            TextView coinsText = (TextView) coinsIndicatorGroup.findViewById(R.id.coinsCount);
            coinsText.setVisibility(View.VISIBLE);
            coinsText.setText(R.string.log_in);
        }
    }

    /**
     * Shows the rotating loading icon and hides the count; the indicator must exist on the given
     * activity.
     */
    static void showCoinsLoading(Activity activity) {
        ViewGroup coinsIndicatorGroup = (ViewGroup) activity.findViewById(R.id.coinsIndicator);
        ImageView coinsIcon = (ImageView) coinsIndicatorGroup.findViewById(R.id.imageViewCoins);
        coinsIcon.setVisibility(View.VISIBLE);
        coinsIcon.setImageResource(R.drawable.wallet_loading_icon);
        coinsIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotation_clockwise));
        ((TextView) coinsIndicatorGroup.findViewById(R.id.coinsCount)).setVisibility(View.GONE);
    }

    /**
     * Shows the wallet icon with an empty count, which updateCoinsText or onStart fills in later.
     */
    static void showCoinsIndicator(Activity activity) {
        ViewGroup coinsIndicatorGroup = (ViewGroup) activity.findViewById(R.id.coinsIndicator);
        ImageView coinsIcon = (ImageView) coinsIndicatorGroup.findViewById(R.id.imageViewCoins);
        coinsIcon.setVisibility(View.VISIBLE);
        coinsIcon.setImageResource(R.drawable.coin_wallet);
        coinsIcon.setAnimation(null);
        TextView coinsText = (TextView) coinsIndicatorGroup.findViewById(R.id.coinsCount);
        coinsText.setVisibility(View.VISIBLE);
        coinsText.setText(null);
    }

    final void updateCoinsText() {
        ((TextView) findViewById(R.id.coinsCount)).setText(Integer.toString(coinCount));
    }

    /**
     * Signed out, it alerts when offline or starts an interactive coin load with the spinner.
     * Signed in, it opens inner screen 5 (the store) with GET_PRESET_REQUEST_CODE, so a preset
     * picked there comes back through onActivityResult.
     */
    public void coinsIndicatorClick(View view) {
        if (!CoinWallet.isSignedIn()) {
            if (!AppUtils.isOnline(this)) {
                AppUtils.showAlert(this, R.string.no_connection, R.string.check_connection, -1, R.string.ok, -1, false, -1);
            } else {
                showCoinsLoading(this);

                CoinWallet.loadCoins(this, true, new PresetSaveCallback(this));
            }
        } else {
            openInnerScreen((byte) 5, GET_PRESET_REQUEST_CODE);
        }
    }
}
