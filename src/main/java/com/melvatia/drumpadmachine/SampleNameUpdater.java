/*
 * Sets a pad's sample name to the last path component of a file; for a file at x/kick.wav the name
 * becomes kick.wav.
 */
package com.melvatia.drumpadmachine;

import com.melvatia.drumpadmachine.ui.Pad;

import java.io.File;

class SampleNameUpdater implements Runnable {

	final MainActivity activity;
	final Pad pad;
	final File file;

	SampleNameUpdater(MainActivity a, Pad p, File f) {
		activity = a;
		pad = p;
		file = f;
	}

	@Override
	public void run() {
		pad.setSampleName(file.getName());
	}
}
