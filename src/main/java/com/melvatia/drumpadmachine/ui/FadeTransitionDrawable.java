package com.melvatia.drumpadmachine.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * A pad's fade: from its lit layer (0) to its resting colour (1).
 */
public class FadeTransitionDrawable extends TransitionDrawable {
	public FadeTransitionDrawable(Drawable[] layers) {
		super(layers);
		// With cross-fade the lit layer fades out as the resting one fades in, rather than staying
		// under it.
		setCrossFadeEnabled(true);
	}
}
