package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A video thumbnail that keeps its aspect ratio at full width; remembers the row it is bound to.
 */
public class ScaleImageView extends ImageView {
	/**
	 * -1 until bound to a row, so it matches no real position.
	 */
	private int pos = -1;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPos(int position) {
		pos = position;
	}

	public int getPos() {
		return pos;
	}
}
