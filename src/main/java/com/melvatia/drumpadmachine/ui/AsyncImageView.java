package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A list row's cover: remembers the row it was last bound to, so a cover loaded in the background
 * is shown only if the view still shows that row.
 */
public class AsyncImageView extends ImageView {
	/**
	 * -1 until the view is first bound. No row has that position, so a cover started before
	 * binding never matches.
	 */
	private int lastPosition = -1;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		lastPosition = position;
	}

	public int getLastPosition() {
		return lastPosition;
	}
}
