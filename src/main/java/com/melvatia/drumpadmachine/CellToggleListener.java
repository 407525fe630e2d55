/*
 * Callback for reporting a single step cell being switched on or off.
 */
package com.melvatia.drumpadmachine;

public interface CellToggleListener {
    void onCellToggled(int sequenceIndex, int cellIndex, boolean checked);
}
