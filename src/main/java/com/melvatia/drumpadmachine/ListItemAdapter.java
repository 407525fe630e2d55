/*
 * Lets one SimpleAdapter render several lists, picked by the mode byte given to the constructor: 0
 * shows a new-content counter, 1 presets with prices, covers and info buttons, 2 recordings with a
 * delete button, 5 a pad layout split into two view types, 6 a plain picture row, and 7 YouTube
 * thumbnails backed by a memory cache. Data beyond the SimpleAdapter maps comes in through setters
 * that getView reads per mode, so they must run before rows are drawn. Covers and thumbnails load
 * on plain threads and are posted back only if the view still shows the same position.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melvatia.drumpadmachine.ui.AsyncImageView;
import com.melvatia.drumpadmachine.ui.ScaleImageView;
import com.music.dashicrt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemAdapter extends SimpleAdapter {
	
	private byte mode;
	/**
	 * Set only in mode 0, the one mode whose getView reads the new-content count from it.
	 */
	private Context context;
	ArrayList<String> imageUrls;
	private ArrayList<Boolean> newFlags;
	private ArrayList<Boolean> presetFlags;
	ArrayList<Short> itemIds;
	private ArrayList<Short> prices;
	SideMenuFragment listener;
	private int newIndicatorPosition = 0;
	private boolean firstItemSpecial = false;
	private boolean itemsEnabled = true;
	private ArrayList<Refreshable> refreshables;
	private String[] videoIds;
	private LruCache<Integer, Bitmap> bitmapCache;
	/**
	 * Mode 5 only: the first position that uses the second view type.
	 */
	private int splitIndex;
	
	public ListItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, byte mode) {
		super(context, data, resource, from, to);
		this.mode = mode;
		switch (mode) {
		case 0:
			this.context = context;
			break;
		case 6:
			refreshables = new ArrayList<Refreshable>();
			break;
		case 7: // video list
			// maxMemory is in bytes and is turned into KB to match sizeOf; a 64 MB heap gives
			// 65536 KB and a cache of 16384 KB.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// Use 1/4th of the available memory for this memory cache.
		    int cacheSize = maxMemory / 4;
		    bitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
		        @Override
		        protected int sizeOf(Integer key, Bitmap bitmap) {
		            // The cache size will be measured in kilobytes rather than
		            // number of items.
		        	int size;
		        	// Each branch uses the most exact size call its API level offers; a 480x360
		        	// ARGB_8888 thumbnail is 691200 bytes, counted as 675 KB.
		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		        		size = bitmap.getAllocationByteCount() / 1024;
		        	}
		        	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
		        		size = bitmap.getByteCount() / 1024;
		        	}
		        	else {
		        		size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		        	}
		            return size;
		        }
		    };
		    break;
		default:
			break;
		}
	}
	
	/**
	 * The first bitmap stored for a position is kept and later ones are ignored; bitmapCache
	 * exists only in mode 7.
	 */
	public void cacheBitmap(int pos, Bitmap bitmap) {
		if (getBitmap(pos) == null)
			bitmapCache.put(pos, bitmap);
	}
	
	public Bitmap getBitmap(int pos) {
		return bitmapCache.get(pos);
	}
	
	public void setVideoIds(String[] ids) {
		videoIds = ids;
	}
	
	/**
	 * Needs setVideoIds first; position indexes the id array directly.
	 */
	public String getVideoUrl(int position) {
		return "http://www.youtube.com/watch?v=" + videoIds[position];
	}
	
	void setNewFlags(ArrayList<Boolean> flags) {
		newFlags = flags;
	}
	
	void setListener(SideMenuFragment listener) {
		this.listener = listener;
	}
	
	void setPrices(ArrayList<Short> prices) {
		this.prices = prices;
	}
	
	void setItemIds(ArrayList<Short> ids) {
		this.itemIds = ids;
	}
	
	void setImageUrls(ArrayList<String> urls) {
		imageUrls = urls;
	}
	
	boolean isItemAvailable(Context context, int position) {
		// Free items (price 0) are always available; paid ones only when
		// PresetsManager.shouldShowAd returns true for their id.
		return (prices.get(position)==0) ? true : PresetsManager.shouldShowAd(context, itemIds.get(position));
	}
	
	void setSplitIndex(int index) {
		splitIndex = index;
	}

	void setNewIndicatorPosition(int position) {
		newIndicatorPosition = position;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// super.getView binds the map data and may hand back a recycled view, so the checks below
		// set visibility in both branches to clear state left by another row.
		final View v = super.getView(position, convertView, parent);
		switch (mode) {
		case 0:
			TextView newIndicator = (TextView)v.findViewById(R.id.newIndicator);
			// Only the row at newIndicatorPosition can show the counter, and only while the count
			// is above zero.
			if (position == newIndicatorPosition) {
				int newStuffCount = AppUtils.getNewCount(context);
				if (newStuffCount > 0) {
					newIndicator.setVisibility(View.VISIBLE);
					newIndicator.setText(Integer.toString(newStuffCount));
				}
				else {
					newIndicator.setVisibility(View.INVISIBLE);
				}
			}
			else {
				newIndicator.setVisibility(View.INVISIBLE);
			}
			v.findViewById(R.id.pic).setVisibility(View.VISIBLE);
			break;
		case 1: // preset list
			// The badge shows when the flag is false and hides when it is true; rows past the end
			// of newFlags keep whatever the recycled view had.
			if (newFlags.size() > position) {
				View newIndicatorPresets = v.findViewById(R.id.newIndicator);
				if (newFlags.get(position)) {
					newIndicatorPresets.setVisibility(View.INVISIBLE);
				}
				else {
					newIndicatorPresets.setVisibility(View.VISIBLE);
				}
			}
			// prices may be null, but newFlags, imageUrls and presetFlags have their sizes read
			// unguarded, so they must be set before mode 1 rows are drawn.
			if (prices != null && prices.size() > position) {
				short price = prices.get(position);
				ViewGroup priceIndicator = (ViewGroup) v.findViewById(R.id.priceIndicator);
				if (price != 0) {
					short itemId = itemIds.get(position);
					// The price label is hidden both for free items and for paid ones that
					// shouldShowAd unlocks.
					if (PresetsManager.shouldShowAd(v.getContext(), itemId)) {
						priceIndicator.setVisibility(View.GONE);
					}
					else {
						priceIndicator.setVisibility(View.VISIBLE);
						((TextView)priceIndicator.findViewById(R.id.priceText)).setText(Short.toString(price));
					}
				}
				else {
					priceIndicator.setVisibility(View.GONE);
				}
			}
			if (imageUrls.size() > position) {
				final AsyncImageView picView = (AsyncImageView)v.findViewById(R.id.pic);
				// Placeholder and position are set before the thread starts, so a recycled view
				// drops its old cover and the thread can tell whether its result is still wanted.
				picView.setImageResource(R.drawable.no_cover);
				picView.setPosition(position);
				// Load the cover from the local copy, or download it and store a local copy
				new Thread(new Runnable() {
					@Override
					public void run() {
						String fileName = "presetIcon" + itemIds.get(position).shortValue() + ".jpg";
						// Covers are stored as presetIcon<id>.jpg in the app files dir; id 12
						// gives presetIcon12.jpg.
						if (new File(picView.getContext().getFilesDir(), fileName).exists()) {
							final Bitmap bitmap = AppUtils.decodeBitmapFile(picView.getContext().getFilesDir() + "/" + fileName,
									(int) v.getResources().getDimension(R.dimen.presets_list_item_height));
							// Posting only while getLastPosition still equals position keeps a
							// slow load from painting over a row that now shows another item.
							if (bitmap != null && picView.getLastPosition() == position) {
								picView.post(new Runnable() {
									@Override
									public void run() {
										picView.setImageBitmap(bitmap);
									}
								});
							}
						}
						else {
							String imageUrl = imageUrls.get(position);
							try {
								final Bitmap bitmap = AppUtils.decodeBitmapUrl(new URL(imageUrl),
										(int) v.getResources().getDimension(R.dimen.presets_list_item_height));
								if (bitmap != null) {
									if (picView.getLastPosition() == position) {
										picView.post(new Runnable() {
											@Override
											public void run() {
												picView.setImageBitmap(bitmap);
											}
										});
									}
									// Saved even if the view has moved on, so the next getView for
									// this item reads the local copy; write errors are dropped and
									// simply lead to another download.
									try {
										FileOutputStream stream = picView.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
										stream.close();
									} catch (IOException e) {
									}
								}
							} catch (MalformedURLException e) {
							}
						}
					}
				}).start();
			}
			if (presetFlags.size() > position) {
				View presetInfo = v.findViewById(R.id.presetInfo);
				if (presetFlags.get(position)) {
					// Reduces to price 0 or shouldShowAd true, the same test as isItemAvailable.
					if (prices.get(position) == 0 || (prices.get(position) != 0 && PresetsManager.shouldShowAd(v.getContext(), itemIds.get(position)))) {
						presetInfo.setVisibility(View.VISIBLE);
						presetInfo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								listener.markPresetSeen(position);
							}
						});
					}
					else {
						presetInfo.setVisibility(View.GONE);
					}
				}
				else {
					presetInfo.setVisibility(View.GONE);
				}
			}
			View topDivider = v.findViewById(R.id.top_divider);
			// With firstItemSpecial, row 1 is treated like row 0 and gets no divider above it.
			if (position == 0 || (firstItemSpecial && position == 1)) {
				topDivider.setVisibility(View.INVISIBLE);
			}
			else {
				topDivider.setVisibility(View.VISIBLE);
			}
			break;
		case 2: // record list
			View removeButton = v.findViewById(R.id.remove_item);
			if (removeButton != null) {
				removeButton.setVisibility(View.VISIBLE);
				removeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putString("action", "removeFile");
						// Nothing is deleted here; the file path (records folder plus the row's
						// fullName) travels in args to the dialog shown for listener under code
						// 2564.
						args.putString("filePath", AppUtils.getStoragePath(v.getResources().getString(R.string.records_folder)) + "/" + ((HashMap<String, String>)getItem(position)).get("fullName"));
						AppUtils.showFragmentDialog(listener, R.string.delete_record, R.string.delete_record_confirmation, -1, R.string.delete, R.string.cancel, true, 2564, args);
					}
				});
			}
			break;
		case 5:
			// PresetsManager lays out mode 5 rows around splitIndex; getItemViewType keeps the two
			// halves from sharing recycled views.
			PresetsManager.applyPadLayout(v, position, splitIndex);
			break;
		case 6:
			v.findViewById(R.id.pic).setVisibility(View.VISIBLE);
			break;
		case 7: // video list
			final String url = "http://img.youtube.com/vi/" + videoIds[position] + "/0.jpg";
			final ScaleImageView scaleView = (ScaleImageView)v.findViewById(R.id.videoImage);
			// The image is cleared and the position tagged before any load, so a recycled view
			// never shows another video's thumbnail.
			scaleView.setImageBitmap(null);
			scaleView.setPos(position);
			final Bitmap cachedBitmap = getBitmap(position);
			
			if (cachedBitmap != null) {
				scaleView.setVisibility(View.VISIBLE);
				scaleView.setImageBitmap(cachedBitmap);
			}
			else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream stream = new URL(url).openConnection().getInputStream();
							final Bitmap bitmap = BitmapFactory.decodeStream(stream);
							stream.close();
							// Null bitmaps aren't cached, so the next getView for this row
							// downloads again; the post still runs and shows an empty image.
							if (bitmap != null)
								cacheBitmap(position, bitmap);
							scaleView.post(
									new Runnable() {
										public void run() {
											if (scaleView.getPos() == position) {
												scaleView.setVisibility(View.VISIBLE);
												scaleView.setImageBitmap(bitmap);
											}
										}
									});
						} catch (MalformedURLException e) {
						} catch (IOException e) {
						}
					}
				}).start();
			}
			break;
		}
		return v;
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Same answer for every row, so setItemsEnabled switches the whole list on or off.
	    return itemsEnabled;
	}
	
	@Override
	public boolean areAllItemsEnabled() 
	{
	    return true;
	}
	
	@Override
	public int getViewTypeCount() {
		return (mode == 5)? 2 : super.getViewTypeCount();
	}
	
	@Override
    public int getItemViewType(int position) {
    	// With splitIndex 12, positions 0 to 11 get type 0 and 12 onward get type 1.
    	return (mode == 5)? 
    			((position<splitIndex)? 0 : 1) : super.getItemViewType(position);
    }
	
	void setPresetFlags(ArrayList<Boolean> flags) {
		presetFlags = flags;
	}
	
	void setItemsEnabled(boolean enabled) {
		itemsEnabled = enabled;
	}
	
	void addRefreshable(Refreshable obj) {
		// Entries are indexed in the order added, and refreshItem treats that index as the row
		// position.
		refreshables.add(obj);
	}
	
	void refreshItem(int position) {
		// Out-of-range positions are ignored; like addRefreshable this needs mode 6, the only mode
		// that creates the list.
		if (position < refreshables.size()) {
			refreshables.get(position).refresh();
		}
	}
	
	void setFirstItemSpecial(boolean value) {
		firstItemSpecial = value;
	}
}
