/*
 * Callback for reporting that a sequence's visible step count changed.
 */
package com.melvatia.drumpadmachine;

public interface LengthChangeListener {
    void onLengthChanged(int sequenceIndex, byte length);
}
