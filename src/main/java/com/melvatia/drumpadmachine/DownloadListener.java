package com.melvatia.drumpadmachine;

/**
 * Told the HTTP status of a finished PresetDownloadTask, or -1 when no answer came.
 */
interface DownloadListener {
	/**
	 * A code other than 200 means nothing was written to the target.
	 */
	void onDownloadFinished(int httpCode);
}
