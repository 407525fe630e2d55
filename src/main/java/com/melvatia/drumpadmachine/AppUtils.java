package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.music.dashicrt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: analytics, dialogs, storage, the presets config and what the user
 * has seen or owns.
 */
public final class AppUtils {
	/** JSON names of the five pad colours, in the order of MainActivity's colour resources. */
	private static final String[] COLOR_NAMES = {"blue", "purple", "green", "yellow", "red"};
	/**
	 * A private file in app storage holding the downloaded presets config.
	 */
	private static final String PRESETS_CONFIG = "presets_config";

	private AppUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		// One prefs file holds both the seen and the owned pack ids.
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	// analytics ---

	static void trackScreen(boolean tracking, String screenName) {
		if (tracking) {
			// The event name is "screen_" plus the name, for example "screen_main".
			logEvent("screen_" + screenName, "screen");
		}
	}

	static void logEvent(String event, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		FlurryAgent.logEvent(event, params);
	}

	static void logEvent(String event, String paramName, String paramValue, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(paramName, paramValue);
		// Put last, so a paramName of "type" is overwritten by type.
		params.put("type", type);
		FlurryAgent.logEvent(event, params);
	}

	// dialogs ---

	static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A dialog with the given texts; -1 leaves a text or button out. The buttons only close it.
	 */
	private static AlertDialog buildDialog(Context context, int titleRes, int messageRes, int iconRes,
			int positiveRes, int negativeRes, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleRes != -1) {
			builder.setTitle(titleRes);
		}
		if (messageRes != -1) {
			builder.setMessage(messageRes);
		}
		if (iconRes != -1) {
			builder.setIcon(iconRes);
		}
		if (positiveRes != -1) {
			// With a null listener the button only dismisses.
			builder.setPositiveButton(positiveRes, null);
		}
		if (negativeRes != -1) {
			builder.setNegativeButton(negativeRes, null);
		}
		builder.setCancelable(cancelable);
		return builder.create();
	}

	/**
	 * Shows a dialog that doesn't belong to any activity, so it stays when the calling screen
	 * finishes.
	 */
	static void showDialog(Context context, int titleRes, int messageRes, int iconRes,
			int positiveRes, int negativeRes, boolean cancelable, int requestCode) {
		// The application context has no theme, hence the dialog theme wrapper.
		Context app = context.getApplicationContext();
		AlertDialog dialog = buildDialog(new android.view.ContextThemeWrapper(app,
				android.R.style.Theme_DeviceDefault_Dialog_Alert), titleRes, messageRes, iconRes,
				positiveRes, negativeRes, cancelable);
		// This window type lets a dialog show without an activity; it needs the
		// draw-over-other-apps permission, or show() fails.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		dialog.show();
	}

	static AlertDialog showAlert(Activity activity, int titleRes, int messageRes, int iconRes,
			int positiveRes, int negativeRes, boolean cancelable, int requestCode) {
		AlertDialog dialog = buildDialog(activity, titleRes, messageRes, iconRes, positiveRes,
				negativeRes, cancelable);
		dialog.show();
		return dialog;
	}

	static AlertDialog showProgressDialog(Activity activity, int messageRes, boolean cancelable,
			final CancelCallback callback) {
		// ProgressDialog extends AlertDialog, so it is returned as one.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(messageRes));
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		// Runs only on cancel (back, or a touch outside when cancelable), not on dismiss. callback
		// must then be non-null.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.onCancel();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Asks before an action of the fragment's list; confirming does the action in args ("removeFile"
	 * deletes "filePath") and reports RESULT_OK with the request code to the fragment.
	 */
	static void showFragmentDialog(final SideMenuFragment fragment, int titleRes, int messageRes,
			int iconRes, int positiveRes, int negativeRes, boolean cancelable, final int requestCode,
			final Bundle args) {
		// The positive button is left out here and added below with its own listener.
		AlertDialog dialog = buildDialog(fragment.getActivity(), titleRes, messageRes, iconRes, -1,
				negativeRes, cancelable);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(positiveRes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The delete's result is ignored, and RESULT_OK is reported either way.
						// args must not be null.
						if ("removeFile".equals(args.getString("action"))) {
							new File(args.getString("filePath")).delete();
						}
						fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
					}
				});
		dialog.show();
	}

	// storage ---

	static String getStoragePath(String folder) {
		// For example, folder "x" gives the external storage root plus "/x".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder;
	}

	/**
	 * The folder of a downloaded pack, ending with "/"; null when external storage can't be used.
	 */
	static String getPresetDir(Context context, String id) {
		String state = Environment.getExternalStorageState();
		// Read-only storage still gives a path, which is enough for reading packs.
		if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return null;
		}
		// For example, id "p1" gives ".../Drumpad Machine Presets/p1/".
		return getStoragePath("Drumpad Machine Presets") + "/" + id + "/";
	}

	static String readText(InputStream in) throws IOException {
		return readStream(in);
	}

	static String readStream(InputStream in) throws IOException {
		// Decoded as UTF-8; readBytes closes the stream.
		return new String(readBytes(in), "UTF-8");
	}

	/** The version written beside a downloaded pack; 0 when there is none. */
	static int readVersion(File versionFile) {
		try {
			// A missing file or a non-number gives 0, and "12\n" reads as 12.
			return Integer.parseInt(readStream(new FileInputStream(versionFile)).trim());
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
	}

	/** A colour name of the presets' JSON as a colour number 0..4; unknown names are 0. */
	static byte parseColor(String name) {
		// The index in COLOR_NAMES is the colour number, so "green" is 2.
		for (byte i = 0; i < COLOR_NAMES.length; i++) {
			if (COLOR_NAMES[i].equals(name)) {
				return i;
			}
		}
		// Unknown or null names fall back to 0, "blue", so they don't survive a round trip.
		return 0;
	}

	static String colorToJson(byte color) {
		// color must be 0..4, or this throws ArrayIndexOutOfBoundsException.
		return COLOR_NAMES[color];
	}

	// presets ---

	static boolean isBuiltIn(String id) {
		// A null id is never built in.
		for (String builtIn : allIds()) {
			if (builtIn.equals(id)) {
				return true;
			}
		}
		return false;
	}

	static String[] allIds() {
		return PresetsManager.defaultIds();
	}

	static String[] getDefaultPresetNames() {
		return new String[]{PresetsManager.BUILT_IN_NAME};
	}

	static String[] getDefaultPresetNamespaces() {
		return new String[]{PresetsManager.BUILT_IN_NAMESPACE};
	}

	/** The downloaded presets config, packs by id; null when there is none or it can't be read. */
	static JSONObject getPresetsConfig(Context context) {
		try {
			// Read from disk on every call. A missing file is an IOException and gives null.
			return new JSONObject(readStream(context.openFileInput(PRESETS_CONFIG)));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	static JSONObject loadPresetsJson(Context context) {
		return getPresetsConfig(context);
	}

	static JSONObject getPresetInfo(Context context, String id) {
		JSONObject config = getPresetsConfig(context);
		// Also null when the id is absent or its entry is not an object.
		return config == null ? null : config.optJSONObject(id);
	}

	static JSONObject loadPresetJson(Context context, String id) throws JSONException {
		JSONObject config = getPresetsConfig(context);
		if (config == null) {
			// Unlike getPresetInfo, a missing config is an error here; getJSONObject also throws
			// when the id is missing.
			throw new JSONException("no presets config");
		}
		return config.getJSONObject(id);
	}

	/** After a config download: tells the screens that the count of new packs may have changed. */
	static void applyPresetsConfig(Context context) {
		// The same local broadcast as setPresetSeen, so the screens recount.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new-presets-updated"));
	}

	/** The packs of the config that the list shows and the user hasn't seen yet. */
	static int getNewCount(Context context) {
		JSONObject config = getPresetsConfig(context);
		int count = 0;
		if (config != null) {
			Iterator<String> ids = config.keys();
			while (ids.hasNext()) {
				String id = ids.next();
				JSONObject pack = config.optJSONObject(id);
				// Entries that aren't objects count as listed. Hidden packs count only when their
				// "id" slot (0 if absent) is available.
				boolean listed = pack == null || !pack.optBoolean("hidden")
						|| PresetsManager.isSlotAvailable(context, pack.optInt("id"));
				// For example, {"a":{}, "b":{"hidden":true,"id":3}} with nothing seen gives 1, or
				// 2 if slot 3 is available.
				if (listed && !isPresetSeen(context, id)) {
					count++;
				}
			}
		}
		return count;
	}

	static boolean isSeen(Context context, String id) {
		return isPresetSeen(context, id);
	}

	static void markSeen(Context context, String id) {
		setPresetSeen(context, id);
	}

	static boolean isPresetSeen(Context context, String id) {
		return prefs(context).getStringSet("seen_presets", new HashSet<String>()).contains(id);
	}

	static void setPresetSeen(Context context, String id) {
		// Copied because the set that getStringSet returns must not be modified.
		Set<String> seen = new HashSet<String>(prefs(context).getStringSet("seen_presets", new HashSet<String>()));
		seen.add(id);
		prefs(context).edit().putStringSet("seen_presets", seen).apply();
		// Lets the screens refresh their new-pack count. apply() updates the in-memory prefs at
		// once, so receivers already see the id.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new-presets-updated"));
	}

	/** The built-in packs, and packs the wallet listed as bought (pref "owned_presets"). */
	static boolean isPresetOwned(String id) {
		// Reads the prefs through Features.getInstance(), so no caller context is needed.
		return isBuiltIn(id) || prefs(Features.getInstance()).getStringSet("owned_presets", new HashSet<String>()).contains(id);
	}

	/** A pack's info, for packs that have some. */
	static void openPresetInfo(JSONObject pack, Activity activity) {
		// pack must not be null here, unlike in showPresetInfo.
		if (pack.optBoolean("hasInfo")) {
			showPresetInfo(pack, activity);
		}
	}

	static void showPresetInfo(JSONObject preset, Activity activity) {
		if (preset != null) {
			new AlertDialog.Builder(activity).setTitle(preset.optString("name"))
					.setMessage(preset.optString("description")).setPositiveButton(R.string.ok, null).show();
		}
	}

	/**
	 * An info dialog described by a push: its image (downloaded like the pack covers), a button
	 * that opens its video as the video feed does, a button for each sample that plays its url,
	 * its button texts, and the link the OK button opens. What the push leaves out isn't shown.
	 */
	static void showInfoDialog(final Activity activity, final Bundle info, String type) {
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		final String image = info.getString("image1");
		if (image != null) {
			final ImageView picture = new ImageView(activity);
			content.addView(picture);
			// Downloaded off the main thread; the bitmap is set back through the view's post.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A malformed url leaves the image empty. Read failures give a null bitmap
						// and change nothing.
						final Bitmap bitmap = decodeBitmapUrl(new URL(image), activity.getResources().getDisplayMetrics().widthPixels);
						if (bitmap != null) {
							picture.post(new Runnable() {
								@Override
								public void run() {
									picture.setImageBitmap(bitmap);
								}
							});
						}
					} catch (MalformedURLException e) {
					}
				}
			}).start();
		}
		final String video = info.getString("video1");
		if (video != null) {
			Button watch = new Button(activity);
			watch.setText(R.string.watch_video);
			watch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, VideoViewerActivity.class).putExtra("video_link", video));
				}
			});
			content.addView(watch);
		}
		// One player serves all the sample buttons. A tap resets it, so a new sample replaces the
		// one playing.
		final MediaPlayer player = new MediaPlayer();
		for (String sample : new String[]{"audio1", "audio2"}) {
			// The keys are "audio1URL" and "audio2URL", with names in "audio1Name" and
			// "audio2Name".
			final String url = info.getString(sample + "URL");
			if (url != null) {
				Button play = new Button(activity);
				// Without a name the button shows the url's last path segment.
				play.setText(info.getString(sample + "Name", fileNameFor(url)));
				play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						player.reset();
						try {
							player.setDataSource(url);
							// Playback starts in onPrepared below, once preparing finishes.
							player.prepareAsync();
						} catch (IOException e) {
						}
					}
				});
				content.addView(play);
			}
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.info).setView(content)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The player is released with the dialog, and its buttons go with it.
						player.release();
					}
				});
		// getString's fallback applies only when the key is absent or null.
		builder.setPositiveButton(info.getString("okButtonText", activity.getString(R.string.ok)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String link = info.getString("okButtonLink");
						if (link != null) {
							// When no app handles the link, nothing happens.
							openIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						}
					}
				});
		// A key that is present with a null value still adds the button, with no text.
		if (info.containsKey("cancelButtonText")) {
			builder.setNegativeButton(info.getString("cancelButtonText"), null);
		}
		builder.show();
	}

	// network ---

	/** The name a downloaded file of this url is kept under: the url's last path segment. */
	static String fileNameFor(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		// For example, ".../kick.wav?x=1" gives "kick.wav"; a url with no path gives "info".
		return name == null ? "info" : name;
	}

	/** The text at url; "" when it can't be downloaded. */
	static String downloadText(String url) {
		try {
			return readStream(new URL(url).openConnection().getInputStream());
		} catch (IOException e) {
			// A failure and an empty body both give "", so callers can't tell them apart.
			return "";
		}
	}

	static Bitmap decodeBitmapFile(String path, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size; the second decodes.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Integer division, and the decoder rounds down to a power of two: height 1000 with
		// reqHeight 300 gives 3, decoded as 2. A reqHeight of 0 or less is treated as 1.
		options.inSampleSize = Math.max(1, options.outHeight / Math.max(1, reqHeight));
		options.inJustDecodeBounds = false;
		// Null when the file can't be decoded. The first pass then leaves outHeight at -1, so the
		// sample size stays 1.
		return BitmapFactory.decodeFile(path, options);
	}

	/** The image at url, scaled down by whole steps to about reqHeight; null when it fails. */
	static Bitmap decodeBitmapUrl(URL url, int reqHeight) {
		try {
			// The whole image is held in memory so it can be decoded twice.
			byte[] data = readBytes(url.openConnection().getInputStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = Math.max(1, options.outHeight / Math.max(1, reqHeight));
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			// Closed even when a read fails.
			in.close();
		}
		return out.toByteArray();
	}

	// other apps ---

	static boolean isAppInstalled(Context context, String packageName) {
		try {
			// An app that isn't installed throws NameNotFoundException, hence false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void contactSupport(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@example.com"));
		// The subject is the app's name.
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		if (!openIntent(activity, intent)) {
			// With no mail app, a dialog is shown instead.
			showAlert(activity, R.string.info, R.string.contact_us, -1, R.string.ok, -1, true, -1);
		}
	}

	private static boolean openIntent(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// No app handles the intent.
			return false;
		}
	}

	/** The payload a purchase of productId must carry back. */
	static String getDeveloperPayload(String productId) {
		// The same productId always gives the same payload, for example "pack1" gives "dpm:pack1",
		// so it can be rebuilt to compare.
		return "dpm:" + productId;
	}
}
