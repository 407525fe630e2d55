/*
 * Builds one of several menus into a list or grid according to the type byte, then routes row
 * clicks through handleItemClick using the same byte. Types 1 and 7 load their rows on worker
 * threads and hand results to Handlers created in onCreateView, so adapters reach the view on the
 * UI thread. The adapter field tracks whatever adapter is shown, and presets holds the pack JSON
 * at the same positions as the sound pack rows, so clicks map to packs by index.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.music.dashicrt.R;

/**
 * Menu shown in the drawer or an inner screen. The field type picks which menu is built. It
 * defaults to 0, is set through setScreenType, and is restored from the saved "DMP_type" byte after
 * recreation.
 */
public class SideMenuFragment extends Fragment {
    byte type;
    /**
     * The adapter last shown or posted; click handling and the preset-update receiver read it, and
     * PresetLoader writes it from a worker thread.
     */
    SimpleAdapter adapter;
    /**
     * Folder last listed by loadRecords or the samples screen; record clicks build file paths from
     * it.
     */
    File samplesFolder;
    /**
     * Menu actions for type 0, indexed by row position.
     */
    private MenuAction[] items;
    /**
     * Pack JSON in row order for the sound pack list, filled by loadPresets or loadDefaultPresets.
     */
    private ArrayList<JSONObject> presets;
    /**
     * A ListView or a GridView depending on the layout inflated; showAdapter and AdapterSetter
     * cast on that.
     */
    AbsListView listView;

    /**
     * Registered only for type 0, while onDestroy unregisters it for every type.
     */
    private BroadcastReceiver receiver = new PresetsChangedReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = null;
        // The title view lives in the host activity's layout, not in this fragment's view, so it
        // is looked up through getActivity.
        TextView titleView = (TextView) getActivity().findViewById(R.id.menuTitle);

        if (savedInstanceState != null) {
            // A restored state without the saved type closes the drawer on the main screen or
            // finishes any other host activity; type keeps its current value and the menu below is
            // still built.
            if (!savedInstanceState.containsKey("DMP_type")) {
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.closeDrawer();
                } else {
                    getActivity().finish();
                }
            } else {
                type = savedInstanceState.getByte("DMP_type");
            }
        }

        // Each case inflates a layout and sets listView before anything touches it; a type with no
        // case, such as 3 or 4, leaves rootView null.
        switch (type) {
            case 0:
                rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                listView = (AbsListView) rootView.findViewById(R.id.list);
                // buildMenu receives this fragment, and type-0 clicks read items by position, so
                // items must be filled to match these rows before the first click.
                adapter = PresetsManager.buildMenu(getActivity(), this);
                showAdapter(adapter);
                titleView.setText(R.string.menu);
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("new-presets-updated"));
                break;
            case 1: {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // smallest screen side in dp; a grid is used from 600dp on
                float smallestWidthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
                // Example: a 1200 x 1920 px screen at density 2.0 has a smallest side of 600 dp
                // and gets the grid layout; at density 2.5 it is 480 dp and gets the list.
                boolean isLarge = smallestWidthDp >= 600;
                if (!isLarge) {
                    rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                } else {
                    rootView = (ViewGroup) inflater.inflate(R.layout.menu_grid, container, false);
                }
                listView = (AbsListView) rootView.findViewById(R.id.list);
                if (!isLarge) {
                    ((ListView) listView).setDivider(null);
                }
                // The handler is created here on the UI thread, so messages sent from the worker
                // thread are handled there.
                Handler h = new ComingSoonHandler(this, rootView, inflater);
                // Nothing is shown yet; ComingSoonHandler shows the adapter when PresetLoader
                // finishes, and isLarge is passed on to setFirstItemSpecial.
                new Thread(new PresetLoader(this, isLarge, h)).start();
                titleView.setText(R.string.sound_packs);
                break;
            }
            case 2:
                rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                listView = (AbsListView) rootView.findViewById(R.id.list);
                // loadRecords also sets samplesFolder, which record clicks use to build the file
                // path.
                adapter = loadRecords();
                showAdapter(adapter);
                titleView.setText(R.string.records);
                break;
            // The adapter for type 5 comes from PresetsManager.attachMenuListener. Its dividers
            // are cleared later in onActivityCreated.
            case 5:
                rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                listView = (AbsListView) rootView.findViewById(R.id.list);
                listView.setSelector(R.color.main_bg);
                PresetsManager.attachMenuListener(this);
                titleView.setText(R.string.get_coins);
                break;
            case 6:
                rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                listView = (AbsListView) rootView.findViewById(R.id.list);
                // showAdapter records the more-apps adapter in this.adapter, which type-6 clicks
                // cast to ListItemAdapter.
                showAdapter(PresetsManager.buildMoreAppsMenu(getActivity()));
                titleView.setText(R.string.more_apps);
                break;
            case 7:
                rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                listView = (AbsListView) rootView.findViewById(R.id.list);
                ((ListView) listView).setDivider(null);
                titleView.setText(R.string.video_and_tutorials);

                // Offline, a single disabled message row is shown and no download starts.
                if (!AppUtils.isOnline(getActivity())) {
                    adapter = createMessageAdapter(getString(R.string.check_connection));
                    showAdapter(adapter);
                } else {
                    // Created on the UI thread like the type-1 handler; VideoFeedHandler builds
                    // and shows the adapter when the download ends.
                    Handler h = new VideoFeedHandler(this);
                    new Thread(new VideoFeedLoader(this, h)).start();
                }
                break;
            case 8:
                rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                listView = (AbsListView) rootView.findViewById(R.id.list);
                // Both mounted states allow listing the folder; any other state shows the
                // storage-unavailable message.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state) ||
                        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    samplesFolder = new File(AppUtils.getStoragePath("Drumpad Machine Dev Samples"));
                    if (samplesFolder.exists()) {
                        String[] list = samplesFolder.list();
                        // File.list gives null when the path can't be listed as a directory; that
                        // and an empty folder both give the no-samples message.
                        if(list == null || list.length == 0){
                            adapter = createMessageAdapter(getResources().getString(R.string.no_samples));
                            showAdapter(adapter);
                        } else {
                            if (list != null) {
                                ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
                                for (int i = 0; i < list.length; i++) {
                                    Map<String, String> item = new HashMap<String, String>(1);
                                    // Unlike records, sample names keep their extension, and
                                    // type-8 clicks read this "name" key back to build the path.
                                    item.put("name", list[i]);
                                    data.add(item);
                                }
                                adapter = new SimpleAdapter(Features.getInstance(), data, R.layout.menu_item,
                                        new String[]{"name"}, new int[]{R.id.name});
                            }
                            showAdapter(adapter);
                        }
                    } else {
                        adapter = createMessageAdapter(getResources().getString(R.string.no_samples));
                        showAdapter(adapter);
                    }
                } else {
                    adapter = createMessageAdapter(getResources().getString(R.string.ext_storage_not_available));
                    showAdapter(adapter);
                }
                break;
            case 9:
                rootView = (ViewGroup) inflater.inflate(R.layout.menu_list, container, false);
                listView = (AbsListView) rootView.findViewById(R.id.list);
                // Five rows whose maps hold no "name" key; this type has no click case, so taps do
                // nothing.
                ArrayList<Map<String, String>> data = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    data.add(new HashMap<String, String>());
                }
                adapter = new SimpleAdapter(Features.getInstance(), data,
                        R.layout.menu_item, new String[]{"name"}, new int[]{R.id.name});
                showAdapter(adapter);
                break;
        }

        // Only built layouts get the empty view, which the list shows while its adapter has no
        // rows.
        if (rootView != null) {
            listView.setEmptyView(rootView.findViewById(R.id.empty));
        }
        ItemClickListener clickListener = new ItemClickListener(this);
        // Clicks for every type go through handleItemClick, which switches on the same type byte.
        listView.setOnItemClickListener(clickListener);
        return rootView;
    }

    /**
     * Sets the adapter on the view at once, so it must run on the UI thread, and records it in
     * this.adapter for click handling and the receiver.
     */
    void showAdapter(SimpleAdapter adapter) {
        if (listView instanceof ListView) {
            ((ListView) listView).setAdapter(adapter);
        } else {
            ((GridView) listView).setAdapter(adapter);
        }
        this.adapter = adapter;
    }

    /**
     * Records the adapter immediately but sets it on the view only when the posted AdapterSetter
     * runs on the view's thread, so getAdapter can return it before the view shows it.
     */
    void postAdapter(SimpleAdapter adapter) {
        listView.post(new AdapterSetter(this, adapter));
        this.adapter = adapter;
    }

    ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (type == 5 && listView instanceof ListView) {
            ((ListView) listView).setDivider(null);
        }
    }

    /**
     * Array positions must match the type-0 rows, since handleItemClick indexes it with the
     * clicked position.
     */
    protected void setItems(MenuAction[] items) {
        this.items = items;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreateView; without it a recreated fragment takes the missing-type branch
        // there.
        savedInstanceState.putByte("DMP_type", type);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Builds a one-row adapter for status text such as errors or empty folders; items are disabled
     * and the text is bound into itemName of the inactive-item layout.
     */
    ListItemAdapter createMessageAdapter(String message) {
        ArrayList<Map<String,String>> data = new ArrayList<>();
        Map<String,String> dataItem = new HashMap<>();
        dataItem.put("name", message);
        data.add(dataItem);
        ListItemAdapter adapter = new ListItemAdapter(getActivity(), data, R.layout.list_inactive_item, new String[]{"name"}, new int[]{R.id.itemName}, (byte) 2);
        adapter.setItemsEnabled(false);
        return adapter;
    }

    /**
     * Reads every pack from the presets JSON, drops hidden packs whose slot isn't available,
     * orders the rest by descending orderBy, and builds per-row lists of names, seen flags,
     * prices, ids, icon URLs and hasInfo flags. presets is rebuilt in the same order so a row
     * position finds its pack. Runs on PresetLoader's worker thread and returns null if the
     * fragment has lost its activity by the end.
     */
    final ListItemAdapter loadPresets() {
        ArrayList<Map<String, String>> data;

        ArrayList<JSONObject> parsedPacks = new ArrayList<>();
        JSONObject allPacks = AppUtils.loadPresetsJson(Features.getInstance());
        data = new ArrayList<>();
        ArrayList<Boolean> flags = new ArrayList<Boolean>();
        ArrayList<Short> prices = new ArrayList<Short>();
        ArrayList<Short> ids = new ArrayList<Short>();
        ArrayList<String> imageUrls = new ArrayList<String>();
        ArrayList<Boolean> presetFlags = new ArrayList<Boolean>();
        // Replaced on each call, so a reload never appends to an earlier list.
        presets = new ArrayList<JSONObject>();

        try {
            Iterator iterator = allPacks.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject pack = allPacks.getJSONObject(key);

                // A hidden pack is kept only when isSlotAvailable returns true for its numeric id.
                if (pack.optBoolean("hidden")) {
                    int packId = Integer.parseInt(pack.getString("id"));
                    if (!PresetsManager.isSlotAvailable(getActivity(), packId)) {
                        continue;
                    }
                }

                boolean insertSucceed = false;

                // A pack without orderBy sorts as 0.
                int currentlyProcessedOrder = 0;
                try {
                    currentlyProcessedOrder = Integer.parseInt(pack.getString("orderBy"));
                } catch (JSONException e) {
                }
                // keep the packs sorted by descending orderBy
                for (int i = 0; i < parsedPacks.size(); i += 1) {
                    JSONObject alreadyParsedPack = parsedPacks.get(i);
                    int alreadyParsedPackOrder = 0;
                    try {
                        alreadyParsedPackOrder = Integer.parseInt(alreadyParsedPack.getString("orderBy"));
                    } catch (JSONException e) {
                    }
                    // Insertion sort: the pack goes before the first entry whose order is not
                    // greater. Example with orderBy 5, 10, 5 in key order: [5a], then 10 goes
                    // first giving [10, 5a], then the second 5 stops at 5a giving [10, 5b, 5a], so
                    // ties put later keys first.
                    if (currentlyProcessedOrder < alreadyParsedPackOrder) {
                        continue;
                    } else {
                        parsedPacks.add(i, pack);
                        insertSucceed = true;
                        break;
                    }
                }

                // Smaller than every entry so far, or the list is empty: append at the end.
                if (!insertSucceed) {
                    parsedPacks.add(pack);
                }
            }

            for (int i = 0; i < parsedPacks.size(); i += 1) {
                JSONObject pack = parsedPacks.get(i);
                Map<String, String> item = new HashMap<String, String>();
                String name = pack.getString("name");

                presets.add(pack);

                item.put("name", name);
                data.add(item);
                // Each per-row list gets one entry per pack here, with defaults where a field is
                // missing, keeping it aligned with data and presets.
                flags.add(AppUtils.isPresetSeen(getActivity(), pack.optString("id")));
                try {
                    // A missing or non-numeric price becomes 0, and a missing id becomes -1 below.
                    prices.add((short) pack.getInt("price"));
                } catch (JSONException e) {
                    prices.add(Short.valueOf((short) 0));
                }
                try {
                    ids.add(Short.parseShort(pack.getString("id")));
                } catch (JSONException e) {
                    ids.add(Short.valueOf((short) -1));
                }
                imageUrls.add(pack.optString("icon"));
                presetFlags.add(pack.optBoolean("hasInfo"));
            }
        } catch (JSONException | NullPointerException e) {
            // Rows added before the failure are dropped, so the default rows start at position 0.
            presets.clear();
            flags.clear();
            prices.clear();
            ids.clear();
            imageUrls.clear();
            presetFlags.clear();
            data = loadDefaultPresets();
        }

        ListItemAdapter adapter = null;
        // The worker thread may finish after the fragment is detached; returning null there makes
        // PresetLoader skip showing anything.
        if (getActivity() == null) {
            return adapter;
        }

        String[] params = new String[]{"name"};
        int[] targets = new int[]{R.id.name};

        // The per-row lists are handed over in the same order as data; after a failure they are
        // empty while data holds the default names.
        adapter = new ListItemAdapter(getActivity(), data, R.layout.list_item_presets, params, targets, (byte) 1);
        adapter.setNewFlags(flags);
        adapter.setPrices(prices);
        adapter.setItemIds(ids);
        adapter.setImageUrls(imageUrls);
        adapter.setPresetFlags(presetFlags);
        adapter.setListener(this);

        return adapter;
    }

    /**
     * Lists the records folder on external storage into a ListItemAdapter, or a one-row message
     * adapter when storage is unavailable or the folder is missing or empty. Sets samplesFolder as
     * a side effect, and every branch ends with a non-null adapter whose listener is this
     * fragment.
     */
    ListItemAdapter loadRecords() {
        ListItemAdapter adapter = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            samplesFolder = new File(AppUtils.getStoragePath(getResources().getString(R.string.records_folder)));
            if (samplesFolder.exists()) {
                String[] list = samplesFolder.list();
                // Null, when the folder can't be listed, and empty both mean no records.
                if(list == null || list.length == 0){
                    adapter = createMessageAdapter(getResources().getString(R.string.no_records));
                } else {
                    ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < list.length; i++) {
                        Map<String, String> item = new HashMap<String, String>();

                        item.put("fullName", list[i]);

                        // Only names with a dot are listed: "beat.wav" shows as "beat", "a.b.wav"
                        // as "a.b", and "beat" is skipped; "fullName" keeps the file name for
                        // building the path on click.
                        int dotPos = list[i].lastIndexOf(".");
                        if (dotPos != -1) {
                            item.put("name", list[i].substring(0, dotPos));
                            data.add(item);
                        }
                    }
                    // If no file has a dot the list is empty, so the view shows its empty view
                    // rather than the no-records message.
                    adapter = new ListItemAdapter(Features.getInstance(), data, R.layout.menu_item,
                            new String[]{"name"}, new int[]{R.id.name},
                            (byte) 2);
                }
            } else {
                adapter = createMessageAdapter(getResources().getString(R.string.no_records));
            }
        } else {
            adapter = createMessageAdapter(getResources().getString(R.string.ext_storage_not_available));
        }

        adapter.setListener(this);

        return adapter;
    }

    /**
     * Marks the pack at this row as seen, hides the row's new indicator and opens its info; a pack
     * without an id is ignored entirely.
     */
    void markPresetSeen(int position) {
        JSONObject pack = presets.get(position);
        String id = pack.optString("id");
        if (!id.isEmpty()) {
            if (!AppUtils.isPresetSeen(getActivity(), id)) {
                AppUtils.setPresetSeen(getActivity(), id);
                // getChildAt counts only visible children, so the row index is shifted by the
                // first visible position: row 7 with row 5 at the top is child 2. The row must be
                // on screen, which holds for the row just clicked.
                ViewGroup view = (ViewGroup) listView.getChildAt(position - listView.getFirstVisiblePosition());
                view.findViewById(R.id.newIndicator).setVisibility(View.GONE);
            }
            // Info opens whether or not the pack was already seen.
            AppUtils.openPresetInfo(pack, getActivity());
        }
    }

    /**
     * Fallback rows from the built-in preset names, appending each namespace's pack JSON to
     * presets at the same index, so namespaces must be at least as long as names; a JSONException
     * gives an empty data list.
     */
    private ArrayList<Map<String, String>> loadDefaultPresets() {
        ArrayList<Map<String, String>> data;
        try {
            data = new ArrayList<>();
            String[] names = AppUtils.getDefaultPresetNames();
            String[] namespaces = AppUtils.getDefaultPresetNamespaces();
            for (int i = 0; i < names.length; i += 1) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("name", names[i]);
                data.add(item);

                presets.add(PresetsManager.createPack(namespaces[i]).toJson());
            }
        } catch (JSONException e) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Dispatches a row click by menu type; position is the adapter row and indexes items, presets
     * or the adapter depending on the type.
     */
    @SuppressWarnings("ConstantConditions")
    public void handleItemClick(AbsListView parent, View v, int position, long id) {
        Activity activity = getActivity();
        switch (type) {
            case 0:
                if (items[position] == MenuAction.OPEN_PRESET) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The bytes passed to openInnerScreen and replaceSideMenu are type values of
                    // this switch: 1 sound packs, 2 records, 5 coins, 6 more apps, 7 videos; 3 has
                    // no case here.
                    mainActivity.openInnerScreen((byte) 1, MainActivity.GET_PRESET_REQUEST_CODE);
                    ((MainActivity) activity).maybeShowInterstitial(false);
                } else if (items[position] == MenuAction.OPEN_RECORD) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.replaceSideMenu((byte) 2, true);
                    ((MainActivity) activity).maybeShowInterstitial(false);
                } else if (items[position] == MenuAction.TEMPO) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.closeDrawer();
                    Intent intent = new Intent(Features.getInstance(), TempoActivity.class);
                    startActivity(intent);
                } else if (items[position] == MenuAction.GET_COINS) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.openInnerScreen((byte) 5, -1);
                } else if (items[position] == MenuAction.PITCH) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setControlMode((byte) 1);
                    mainActivity.closeDrawer();
                } else if (items[position] == MenuAction.VIDEO) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.openInnerScreen((byte) 7, -1);
                    ((MainActivity) activity).maybeShowInterstitial(false);
                } else if (items[position] == MenuAction.MORE_APPS) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.replaceSideMenu((byte) 6, true);
                } else if (items[position] == MenuAction.FACEBOOK) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The drawer closes first; if no app can open the page, an info dialog is
                    // shown instead.
                    mainActivity.closeDrawer();
                    AppUtils.logEvent("user_go_to_facebook", "user_action");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showDialog(getActivity(), R.string.info, R.string.please_install_web_browser_or_facebook_app, -1, R.string.ok, -1, false, -1);
                    }
                } else if (items[position] == MenuAction.VK) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.closeDrawer();
                    AppUtils.logEvent("user_go_to_vkontakte", "user_action");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://vk.com/examplepage"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showDialog(getActivity(), R.string.info, R.string.please_install_web_browser_or_vk_app, -1, R.string.ok, -1, false, -1);
                    }
                } else if (items[position] == MenuAction.SETTINGS) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.openInnerScreen((byte) 3, MainActivity.OPEN_SETTINGS_REQUEST_CODE);
                    // The interstitial is requested only when ads are enabled; settings pass false
                    // here and contact passes true.
                    if (MainActivity.isAdsEnabled()) {
                        PresetsManager.showInterstitial(activity, false);
                    }
                } else if (items[position] == MenuAction.CONTACT_US) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.closeDrawer();
                    AppUtils.contactSupport(getActivity());

                    if (MainActivity.isAdsEnabled()) {
                        PresetsManager.showInterstitial(activity, true);
                    }
                } else if (items[position] == MenuAction.DOWNLOAD_DPM) {
                    // Launches the installed app when present, otherwise opens its store page
                    // through SignInState.
                    if (AppUtils.isAppInstalled(activity, "com.melvatia.drumpadmachine")) {
                        Intent i = activity.getPackageManager().getLaunchIntentForPackage("com.melvatia.drumpadmachine");
                        startActivity(i);
                    } else {
                        SignInState.openDPMStorePage(getActivity());
                    }
                } else if (items[position] == MenuAction.DOWNLOAD_DUBSTEP_DPM) {
                    if (AppUtils.isAppInstalled(activity, "com.melvatia.dubstepdrumpadmachine")) {
                        Intent i = activity.getPackageManager().getLaunchIntentForPackage("com.melvatia.dubstepdrumpadmachine");
                        startActivity(i);
                    } else {
                        SignInState.openDubstepStorePage(getActivity());
                    }
                } else if (items[position] == MenuAction.DOWNLOAD_TRAP_DPM) {
                    if (AppUtils.isAppInstalled(activity, "com.melvatia.trapdrumpadmachine")) {
                        Intent i = activity.getPackageManager().getLaunchIntentForPackage("com.melvatia.trapdrumpadmachine");
                        startActivity(i);
                    } else {
                        SignInState.openTrapStorePage(getActivity());
                    }
                }
                break;
            case 1:
                Intent intent = new Intent();
                TextView label = ((TextView) v.findViewById(R.id.name));

                String name;
                String presetId;

                // The row position indexes presets directly; a null entry cancels the screen.
                JSONObject pack = presets.get(position);
                if (pack != null) {
                    try {
                        presetId = pack.getString("id");
                        name = pack.getString("name");
                        intent.putExtra("presetId", presetId);
                        intent.putExtra("presetName", name);

                        // an unseen pack, or one that can't be used yet, is marked as seen instead of opened
                        if (!AppUtils.isPresetSeen(getActivity(), presetId)
                                || !AppUtils.isPresetOwned(presetId) && !((ListItemAdapter) getAdapter()).isItemAvailable(getActivity(), position)) {
                            // This break leaves the switch, so the activity stays open and the
                            // exit transition below is skipped.
                            markPresetSeen(position);
                            break;
                        }
                        // The whole pack JSON goes back as a string along with its id and name.
                        intent.putExtra("presetDescr", pack.toString());
                        // setReleaseOnStop(false) is called before every finish of this screen, on
                        // success and on cancel alike.
                        MainActivity.setReleaseOnStop(false);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                    } catch (JSONException e) {
                        MainActivity.setReleaseOnStop(false);
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                } else {
                    MainActivity.setReleaseOnStop(false);
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                // Only paths that finish the screen reach this line.
                getActivity().overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                break;
            case 2:
                Intent intentListen = new Intent(getActivity(), ListenRecordActivity.class);
                // samplesFolder was set by loadRecords; the path joins it with the file's full
                // name, extension included.
                intentListen.putExtra("record_path", samplesFolder.getPath() + "/" + ((Map<String, String>) adapter.getItem(position)).get("fullName"));
                startActivity(intentListen);
                break;
            case 5:
                PresetsManager.handleMenuAction((byte) 5, this, position);
                break;
            case 6:
                ListItemAdapter moreAppsAdapter = (ListItemAdapter) adapter;
                // More-apps rows aren't opened here; the adapter's refreshItem gets the position.
                moreAppsAdapter.refreshItem(position);
                break;
            case 7:
                ListItemAdapter videoAdapter = (ListItemAdapter) this.adapter;
                String link = videoAdapter.getVideoUrl(position);
                Intent intentVideo = new Intent(Features.getInstance(), VideoViewerActivity.class);
                intentVideo.putExtra("video_link", link);
                startActivity(intentVideo);
                getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case 8:
                // The sample path is rebuilt from the storage folder and the row's name; the host
                // activity must be a PickSampleActivity.
                String fullName = ((Map<String, String>) listView.getAdapter().getItem(position)).get("name");
                PickSampleActivity pickSampleActivity = (PickSampleActivity) activity;
                pickSampleActivity.selectSample(AppUtils.getStoragePath("Drumpad Machine Dev Samples") + "/" + fullName);
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case 2564:
                // A successful result rebuilds the records list; postAdapter defers setting it on
                // the view.
                if (responseCode == Activity.RESULT_OK) {
                    postAdapter(loadRecords());
                }
                break;
        }
    }

    /**
     * onCreateView reads the type once to build the menu, while handleItemClick reads it on every
     * click.
     */
    public void setScreenType(byte menuType) {
        type = menuType;
    }

    public byte getScreenType() {
        return type;
    }
}
