package com.melvatia.billing;

/**
 * Result of consuming a purchase through the billing service: success, or the service's code.
 */
public interface ConsumeListener {
	void onSuccess();

	/**
	 * Called instead of onSuccess; code is the billing service's own.
	 */
	void onError(int code);
}
