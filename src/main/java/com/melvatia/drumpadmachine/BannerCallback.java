/*
 * Passes each finished banner download's result code to a BannerUpdater that runs on its own new
 * thread, off the caller's thread.
 */
package com.melvatia.drumpadmachine;

class BannerCallback implements DownloadListener {

	final MainActivity activity;

	BannerCallback(MainActivity a) {
		activity = a;
	}

	@Override
	public void onDownloadFinished(int code) {
		new Thread(new BannerUpdater(this, code)).start();
	}

}
