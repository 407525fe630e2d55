package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.appodeal.ads.Appodeal;
import com.inapp.billing.service.BillingService;
import com.music.dashicrt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The built-in preset, the content server's URLs, the menus, and what the user owns.
 */
public final class PresetsManager {
	static final String BUILT_IN_ID = "0";
	static final String BUILT_IN_NAME = "Drum Kit";
	static final String BUILT_IN_NAMESPACE = "drumkit";
	/** The content server; a run points it elsewhere with the pref "server_url". */
	static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";
	/** MainActivity's request code of the coin store. */
	private static final int GET_COINS_REQUEST_CODE = 7517;

	/**
	 * 24 pads: two scenes of 12, each with four rows of three.
	 */
	private static final int[] BUILT_IN_SAMPLES = {
			R.raw.pad_01, R.raw.pad_02, R.raw.pad_03, R.raw.pad_04, R.raw.pad_05, R.raw.pad_06,
			R.raw.pad_07, R.raw.pad_08, R.raw.pad_09, R.raw.pad_10, R.raw.pad_11, R.raw.pad_12,
			R.raw.pad_13, R.raw.pad_14, R.raw.pad_15, R.raw.pad_16, R.raw.pad_17, R.raw.pad_18,
			R.raw.pad_19, R.raw.pad_20, R.raw.pad_21, R.raw.pad_22, R.raw.pad_23, R.raw.pad_24
	};

	private PresetsManager() {
	}

	/**
	 * The built-in preset on the raw samples: each row of three pads has its colour, and the
	 * bottom row of each scene stops on release. Any id that isn't built in gets it too.
	 */
	static Preset loadPreset(String id) {
		// The pad count follows BUILT_IN_SAMPLES, so adding samples grows the preset.
		int count = BUILT_IN_SAMPLES.length;
		byte[] colors = new byte[count];
		boolean[] stopOnRelease = new boolean[count];
		for (int i = 0; i < count; i++) {
			// The colour steps every three pads and wraps after five: pads 0-2 get 0, pads 3-5 get
			// 1, pads 15-17 get 0 again.
			colors[i] = (byte) ((i / 3) % 5);
			// Pads 9-11 and 21-23, the last row of each scene, stop on release.
			stopOnRelease[i] = i % 12 >= 9;
		}
		return new Preset(BUILT_IN_NAME, BUILT_IN_ID, BUILT_IN_SAMPLES, colors, stopOnRelease);
	}

	/**
	 * The default list and the fallback list both hold only the built-in preset.
	 */
	static String[] defaultIds() {
		return new String[]{BUILT_IN_ID};
	}

	static String[] fallbackIds() {
		return new String[]{BUILT_IN_ID};
	}

	/**
	 * Every namespace gets the built-in preset.
	 */
	static Preset createPack(String namespace) {
		return loadPreset(BUILT_IN_ID);
	}

	/**
	 * Needs Features.application to be set. The URLs below only append a path, so a "server_url"
	 * must end with "/".
	 */
	private static String serverUrl() {
		SharedPreferences prefs = Features.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return prefs.getString("server_url", DEFAULT_SERVER_URL);
	}

	static String getConfigUrl() {
		return serverUrl() + "presets_config";
	}

	static String getBannersUrl() {
		return serverUrl() + "banners_presets.json";
	}

	static String getVideoFeedUrl() {
		return serverUrl() + "video_feed.txt";
	}

	/**
	 * The main menu: one row per MenuAction the app offers, in the order of the enum; the packs row
	 * shows the count of new packs.
	 */
	static SimpleAdapter buildMenu(Activity activity, SideMenuFragment fragment) {
		// Indexed by MenuAction.ordinal(): keep one name per enum constant, in the enum's order.
		int[] names = {R.string.sound_packs, R.string.records, R.string.get_coins, R.string.tempo,
				R.string.pitch, R.string.video_and_tutorials, R.string.more_apps, R.string.facebook,
				R.string.vk, R.string.settings, R.string.contact_us, R.string.download_dpm,
				R.string.download_dubstep_dpm, R.string.download_trap_dpm};
		ArrayList<MenuAction> items = new ArrayList<MenuAction>();
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (MenuAction action : MenuAction.values()) {
			// Skipping GET_COINS shifts the later rows, so positions map back through the items
			// array, not through the ordinal.
			if (action == MenuAction.GET_COINS && !Features.enabled) {
				continue;
			}
			items.add(action);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", activity.getString(names[action.ordinal()]));
			data.add(row);
		}
		fragment.setItems(items.toArray(new MenuAction[items.size()]));
		ListItemAdapter adapter = new ListItemAdapter(activity, data, R.layout.menu_item,
				new String[]{"name"}, new int[]{R.id.name}, (byte) 0);
		// -1 when OPEN_PRESET isn't offered.
		adapter.setNewIndicatorPosition(items.indexOf(MenuAction.OPEN_PRESET));
		return adapter;
	}

	/** The other apps, each row saying whether it is installed. */
	static SimpleAdapter buildMoreAppsMenu(Activity activity) {
		// packages and names run in parallel: index i of one belongs to index i of the other.
		String[] packages = {"com.melvatia.drumpadmachine", "com.melvatia.dubstepdrumpadmachine",
				"com.melvatia.trapdrumpadmachine"};
		int[] names = {R.string.download_dpm, R.string.download_dubstep_dpm, R.string.download_trap_dpm};
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		ListItemAdapter adapter = new ListItemAdapter(activity, data, R.layout.menu_item,
				new String[]{"name"}, new int[]{R.id.name}, (byte) 6);
		for (int i = 0; i < packages.length; i++) {
			Map<String, String> row = new HashMap<String, String>();
			// The row goes into data before refresh() fills it, so the adapter holds the same map
			// the item updates.
			data.add(row);
			MoreAppItem item = new MoreAppItem(activity, adapter, row, activity.getString(names[i]), packages[i]);
			item.refresh();
			// Held by the adapter so it can read the install state again later.
			adapter.addRefreshable(item);
		}
		return adapter;
	}

	/** The store's products: coin packs first, then the one that removes the ads. */
	static final String[] PRODUCTS = {"drumpadmachine.get100coins", "drumpadmachine.get500coins",
			"drumpadmachine.get1000coins", "drumpadmachine.removeads"};
	/**
	 * The first three PRODUCTS are coin packs; coins below holds their amounts in the same order.
	 */
	private static final int COIN_PACKS = 3;
	static final int PURCHASE_REQUEST_CODE = 1001;

	/** The store's list (menu type 5); binds the billing service for its purchases. */
	static void attachMenuListener(SideMenuFragment fragment) {
		Activity activity = fragment.getActivity();
		// Bound once per process and through the application context, so the binding outlives the
		// fragment.
		if (PurchaseHelper.billingService == null) {
			PurchaseHelper.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// billingService stays null until the bind completes; a tap before then shows
					// an error.
					PurchaseHelper.billingService = BillingService.asInterface(service);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					PurchaseHelper.billingService = null;
				}
			};
			Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Binding a service needs an explicit package on current Android.
			bind.setPackage("com.android.vending");
			activity.getApplicationContext().bindService(bind, PurchaseHelper.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		int[] coins = {100, 500, 1000};
		for (int i = 0; i < PRODUCTS.length; i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", i < COIN_PACKS ? activity.getString(R.string.coins_pack, coins[i])
					: activity.getString(R.string.remove_ads));
			data.add(row);
		}
		ListItemAdapter adapter = new ListItemAdapter(activity, data, R.layout.menu_item,
				new String[]{"name"}, new int[]{R.id.name}, (byte) 5);
		// Rows before index 3 get the coin picture; see applyPadLayout.
		adapter.setSplitIndex(COIN_PACKS);
		fragment.showAdapter(adapter);
	}

	/**
	 * A store row was tapped: its product is bought through billing. The answer comes back as the
	 * store screen's activity result, from the buy screen or, when billing gives none, at once.
	 */
	static void handleMenuAction(byte type, SideMenuFragment fragment, int position) {
		InnerScreenActivity activity = (InnerScreenActivity) fragment.getActivity();
		if (PurchaseHelper.billingService == null) {
			AppUtils.showAlert(activity, R.string.error, R.string.cannot_process_purchase, -1, R.string.ok, -1, true, -1);
			return;
		}
		try {
			// Billing API version 3 with product type "inapp". position indexes PRODUCTS, so the
			// rows must keep its order.
			Bundle answer = PurchaseHelper.billingService.getBuyIntent(3, activity.getPackageName(),
					PRODUCTS[position], "inapp", AppUtils.getDeveloperPayload(PRODUCTS[position]));
			PendingIntent buy = answer.getParcelable("BUY_INTENT");
			if (buy != null) {
				activity.startIntentSenderForResult(buy.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
			} else {
				// With no buy intent, the answer bundle becomes the result's extras, as if the buy
				// screen had returned it.
				activity.onActivityResult(PURCHASE_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtras(answer));
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			AppUtils.showAlert(activity, R.string.error, R.string.cannot_process_purchase, -1, R.string.ok, -1, true, -1);
		}
	}

	/** A store row: coin packs show the coin, the rest don't. */
	static void applyPadLayout(View view, int position, int splitIndex) {
		// With splitIndex 3, rows 0-2 show the coin picture and row 3 hides it.
		view.findViewById(R.id.pic).setVisibility(position < splitIndex ? View.VISIBLE : View.GONE);
	}

	/** A pack is bought when the wallet listed it as owned. */
	static boolean isPurchased(Context context, int id) {
		return AppUtils.isPresetOwned(Integer.toString(id));
	}

	/**
	 * A paid pack's row shows its price until the pack is seen; from then on a tap offers it, and
	 * MainActivity shows its purchase dialog until it is owned. Owned packs show no price.
	 */
	static boolean shouldShowAd(Context context, int id) {
		// True when the pack is owned, or when it has been seen even though it isn't owned.
		return isPurchased(context, id) || AppUtils.isPresetSeen(context, Integer.toString(id));
	}

	static boolean isSlotAvailable(Context context, int id) {
		return isPurchased(context, id);
	}

	/** The wallet's list of owned packs replaces the one kept in the pref "owned_presets". */
	static void syncPresets(Activity activity, JSONArray ids) {
		HashSet<String> owned = new HashSet<String>();
		for (int i = 0; i < ids.length(); i++) {
			// Duplicate ids collapse in the set.
			owned.add(ids.optString(i));
		}
		// Replaces the whole set, so an empty ids clears every owned pack.
		activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putStringSet("owned_presets", owned).apply();
	}

	/**
	 * Offers a paid pack. Buying happens in the coin store, opened for a result that reloads the
	 * pack once the wallet lists it as owned; until then the pack stays locked.
	 */
	static void showPurchaseDialog(final Activity activity, JSONObject pack, final String id, int price) {
		// id must parse as an int for pendingPadNum. The coin store opens as screen type 5 with
		// request code 7517.
		new AlertDialog.Builder(activity).setTitle(pack.optString("name"))
				.setMessage(activity.getString(R.string.buy_pack_message, price, MainActivity.getCoinCount()))
				.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity) activity).pendingPadNum = Integer.parseInt(id);
						((MainActivity) activity).openInnerScreen((byte) 5, GET_COINS_REQUEST_CODE);
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
	}

	static void loadCoins(Activity activity, PlayerCallback callback) {
	}

	/** The ad config's "ads_mode" when it was last loaded; 3 means no ads in portrait. */
	static int getAdsMode() {
		// 0 until initAds has loaded a config at least once.
		return Features.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("ads_mode", 0);
	}

	/** Loads the ad config ("ads_config.json" on the content server), then shows the banner. */
	static void initAds(final Activity activity) {
		Appodeal.initialize(activity, serverUrl() + "ads_config.json", new Runnable() {
			@Override
			public void run() {
				// Stored so later runs see the mode before the config loads again; it is 0 when
				// the config has no "ads_mode".
				activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
						.putInt("ads_mode", Appodeal.config.optInt("ads_mode")).apply();
				refreshAds(activity);
			}
		});
	}

	static void showAds(Activity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.adsContainer);
		// Screens without an ads container get no banner.
		if (container != null) {
			Appodeal.showBanner(activity, container);
		}
	}

	static void refreshAds(Activity activity) {
		if (MainActivity.isAdsEnabled()) {
			showAds(activity);
		}
	}

	/** closeApplication: the activity finishes once the interstitial is closed. */
	static void showInterstitial(final Activity activity, boolean closeApplication) {
		// Without closeApplication no callback is passed, and the activity stays open.
		Appodeal.showInterstitial(activity, !closeApplication ? null : new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
