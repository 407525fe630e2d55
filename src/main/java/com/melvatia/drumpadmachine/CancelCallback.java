package com.melvatia.drumpadmachine;

/**
 * Told when the user cancels a progress dialog.
 */
interface CancelCallback {
	/**
	 * Takes no arguments, so the implementer must already know which work to stop.
	 */
	void onCancel();
}
