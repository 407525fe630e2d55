package com.melvatia.drumpadmachine;

/**
 * Result of sending a purchase to the wallet.
 */
interface PurchaseListener {
	/**
	 * Called once the wallet accepts the purchase.
	 */
	void onSuccess();

	/**
	 * Reports a failed purchase with the wallet's code for it.
	 */
	void onFailure(int code);
}
