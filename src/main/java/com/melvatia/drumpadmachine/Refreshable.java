/*
 * Single-method callback that ListItemAdapter stores per row in mode 6 and calls through
 * refreshItem.
 */
package com.melvatia.drumpadmachine;

interface Refreshable {
	void refresh();
}
