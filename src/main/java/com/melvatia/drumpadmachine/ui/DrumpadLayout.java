package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * One scene: rows of pads, kept at three columns to four rows within the space it is given.
 */
public class DrumpadLayout extends LinearLayout {
	private ArrayList<Pad> pads = new ArrayList<Pad>();

	public DrumpadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPads(ArrayList<Pad> scenePads) {
		// A copy, so later changes to the caller's list don't change which pads are reset or
		// released.
		pads = new ArrayList<Pad>(scenePads);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Fits the largest 3:4 box in the given size. 600x1000 gives 600x800, and 900x800 gives
		// 600x800.
		if (height * 3 / 4 < width) {
			width = height * 3 / 4;
		} else {
			height = width * 4 / 3;
		}
		// EXACTLY makes the rows fill the 3:4 box rather than the whole space.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * Forgets the touches in progress without playing their release, as when the drawer is dragged
	 * over the pads.
	 */
	public void reset() {
		for (Pad pad : pads) {
			pad.cancelTouch();
		}
	}

	/**
	 * Releases every pad still held down, as if its finger had been lifted.
	 */
	public void releaseTouches() {
		for (Pad pad : pads) {
			if (pad.isTouched()) {
				pad.release();
			}
		}
	}
}
