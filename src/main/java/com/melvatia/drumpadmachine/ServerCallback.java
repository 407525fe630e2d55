package com.melvatia.drumpadmachine;

/**
 * Answer of a wallet request: the reply body, or a failure.
 */
abstract class ServerCallback {
	/**
	 * Gets the reply body as text.
	 */
	abstract void onResponse(String response);

	/**
	 * A failed request, which passes no body.
	 */
	abstract void onFailure();
}
