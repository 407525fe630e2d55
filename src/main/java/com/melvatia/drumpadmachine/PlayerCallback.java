package com.melvatia.drumpadmachine;

/**
 * Handed to PresetsManager.loadCoins by the screen that shows the coins.
 */
interface PlayerCallback {
}
