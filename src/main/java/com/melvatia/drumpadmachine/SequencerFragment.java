/*
 * Shows one drum sequence as a grid of 32 toggle cells, each with a lamp, and marks the cell of
 * the tick that is playing. The caller must hand over the steps array and the settings
 * (setSequence, setCellCount, setCurrentTick and the listeners) before the view is created,
 * because onCreateView builds every cell from them. A touch on a cell writes straight into the
 * caller's steps array and reports the change through CellToggleListener. The +16/-16 button
 * switches the visible length between 16 and 32 and reports it through LengthChangeListener. While
 * the fragment is resumed, tick broadcasts move the lit lamp through highlightTick and
 * unhighlightTick.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.music.dashicrt.R;

public class SequencerFragment extends Fragment {
    /**
     * Fixes the size of the button and lamp arrays and the number of cells built, so steps must
     * have at least 32 entries, since onCreateView and clearSteps read indexes 0 to 31.
     */
    static final int MAX_SEQUENCE_LENGTH = 32;

    /**
     * Holds the array reference passed to setSequence, so toggles made here are seen by whoever
     * owns that array.
     */
    boolean[] steps;
    /**
     * Sets how many cells are visible and is the modulus used to wrap ticks. It must be above zero
     * before a tick is highlighted, or tick % cellCount throws ArithmeticException.
     */
    int cellCount;
    int sequenceIndex;
    int currentTick;
    /**
     * Holds the tick before the last one, so its cell can be cleared when a new tick arrives.
     */
    int previousTick;
    ToggleButton[] buttons = new ToggleButton[MAX_SEQUENCE_LENGTH];
    private ImageView[] lamps = new ImageView[MAX_SEQUENCE_LENGTH];
    CellToggleListener cellListener;
    LengthChangeListener lengthListener;

    private BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The byte extra is widened to int, and it falls back to 0 when the intent has no
            // "tickNum".
            int tick = intent.getByteExtra("tickNum", (byte) 0);
            highlightTick(tick);
        }
    };

    /**
     * Stores the new tick, clears the lamp of the previous one, then lights the wrapped cell. A
     * checked cell also takes the beat background, so a sounding step looks different from a set
     * step that is only waiting.
     */
    private void highlightTick(final int tick) {
        previousTick = currentTick;
        currentTick = tick;
        // Wraps ticks past the visible length, for example cellCount 16 and tick 20 gives cell 4,
        // while tick 5 stays 5.
        int t = tick >= cellCount ? tick % cellCount : tick;
        // The previous cell is cleared before the new one is lit, so when both ticks map to the
        // same cell (length 1 loop or repeated tick) the lamp stays on.
        unhighlightTick(previousTick);
        lamps[t].setImageResource(R.drawable.sequencer_lamp_on);
        if (buttons[t].isChecked()) {
            buttons[t].setBackgroundResource(R.drawable.sequencer_cell_beat);
        }
    }

    /**
     * Takes the raw tick and applies the same wrap as highlightTick, so it must run with the same
     * cellCount that was used to light the cell, or the wrong lamp goes dark.
     */
    private void unhighlightTick(final int tick) {
        int t = tick >= cellCount ? tick % cellCount : tick;
        lamps[t].setImageResource(R.drawable.sequencer_lamp_off);
        if (buttons[t].isChecked()) {
            buttons[t].setBackgroundResource(R.drawable.sequencer_cell_set);
        }
    }

    public SequencerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int prefferedRowLength;
        // Without a sequence there is nothing to draw, so the hosting activity is finished and no
        // view is returned.
        if (steps == null) {
            closeSequencer();
            return null;
        }
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sequencer, container, false);
        view.findViewById(R.id.close_sequencer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSequencer();
            }
        });
        view.findViewById(R.id.clear_and_close_sequence).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSteps();
                closeSequencer();
            }
        });
        view.findViewById(R.id.clear_sequence).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSteps();
            }
        });

        // A row holds 16 cells in landscape and 8 in portrait, so the grid has 2 or 4 rows.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prefferedRowLength = 16;
        } else {
            prefferedRowLength = 8;
        }
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.sequencer_rows);
        // This one params object (match width, wrap height, weight 1) is reused below for every
        // row and every cell.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 1;
        layout.setLayoutParams(layoutParams);

        final int rowCount = MAX_SEQUENCE_LENGTH / prefferedRowLength;
        final int cellsPerRow = prefferedRowLength;
        final int gapSize = (int) getActivity().getResources().getDimension(R.dimen.sequencer_gap);

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(row, layoutParams);

            for (int cellIndex = 0; cellIndex < prefferedRowLength; cellIndex++) {
                View cell = inflater.inflate(R.layout.sequencer_cell, null);
                row.addView(cell, layoutParams);
                final ToggleButton cellButton = (ToggleButton) cell.findViewById(R.id.sequencer_button);
                final View cellToggleArea = cell.findViewById(R.id.sequencer_button_toggle_area);
                // The tag keeps the flat step index. For example, portrait row 2, cell 3 gives
                // 2*8+3 = 19, and the touch handler reads it back.
                cellButton.setTag(rowIndex*cellsPerRow + cellIndex);
                if (steps[rowIndex*cellsPerRow + cellIndex]) {
                    cellButton.setChecked(true);
                    cellButton.setBackgroundResource(R.drawable.sequencer_cell_set);
                }
                // Only ACTION_DOWN toggles, so a cell flips once per press. Returning true
                // consumes the whole gesture, so later move and up events do nothing.
                cellToggleArea.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            int cellIndex = (Integer) cellButton.getTag();
                            cellButton.setChecked(!cellButton.isChecked());
                            boolean checked = cellButton.isChecked();
                            // The shared steps array is updated before the listener hears of the
                            // change, so a listener that reads the array sees the new value.
                            steps[cellIndex] = checked;
                            if (cellListener != null) {
                                cellListener.onCellToggled(sequenceIndex, cellIndex, checked);
                            }
                            if (checked) {
                                cellButton.setBackgroundResource(R.drawable.sequencer_cell_set);
                            } else {
                                cellButton.setBackgroundResource(R.drawable.sequencer_cell_empty);
                            }
                        }
                        return true;
                    }
                });
                // Lamps and buttons are stored by flat index, which is the index highlightTick and
                // clearSteps use.
                lamps[rowIndex*cellsPerRow + cellIndex] = (ImageView) cell.findViewById(R.id.sequencer_cell_tempo_light);
                buttons[rowIndex*cellsPerRow + cellIndex] = cellButton;
            }
            // insert a gap between each group of four cells
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(gapSize, gapSize);
            // Gaps are inserted from the right end backward so each insert does not shift the
            // positions still to be used. A landscape row gets gaps at 12, 8 and 4, and a portrait
            // row gets one at 4.
            for (int i = cellsPerRow / 4 - 1; i > 0; i--) {
                row.addView(new View(getActivity()), i * 4, layoutParams1);
            }
        }

        // Hides the rows past the visible length. With cellCount 16, rows 2 and 3 are hidden in
        // portrait and row 1 in landscape, while cellCount 32 hides none.
        for(int i = cellCount / cellsPerRow; i < rowCount; i++){
            layout.getChildAt(i).setVisibility(View.GONE);
        }

        final Button addRemoveButton = (Button) view.findViewById(R.id.button_add_remove_cells);
        // At full length the button offers to remove 16 cells, and otherwise the layout's own
        // label stays.
        if (cellCount == MAX_SEQUENCE_LENGTH) {
            addRemoveButton.setText("-16");
        }

        // Lights the tick given by setCurrentTick. Because previousTick is set equal to it first,
        // the cell is cleared and then lit again.
        highlightTick(currentTick);

        // explicitly setting cell size
        ViewTreeObserver observer = layout.getViewTreeObserver();
        if (observer.isAlive()) {
            // Runs once after the first layout, because the listener removes itself on entry. API
            // 16 and later use the renamed removal method.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    float defaultButtonWidth = getResources().getDimension(R.dimen.sequencer_button_width);
                    // If the first button was not laid out at the default width, every button gets
                    // min(default, measured) as its width and twice that as its height. The same
                    // params object is shared by all 32 buttons, hidden ones included.
                    if (buttons[0].getWidth() != defaultButtonWidth) {
                        int realButtonWidth = (int) Math.min(defaultButtonWidth, (float) buttons[0].getWidth());
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttons[0].getLayoutParams();
                        params.width = realButtonWidth;
                        params.height = realButtonWidth * 2;
                        for (ToggleButton button : buttons) {
                            button.setLayoutParams(params);
                        }
                    }
                }
            });
        }

        addRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unhighlightTick(currentTick);
                LinearLayout rows = (LinearLayout) view.findViewById(R.id.sequencer_rows);
                if(cellCount == 16){
                    // The start row is computed while cellCount is still 16, so rows from
                    // 16/cellsPerRow onward are shown.
                    for(int i = cellCount / cellsPerRow; i < rowCount; i++){
                        rows.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    cellCount = 32;
                    addRemoveButton.setText("-16");
                } else {
                    cellCount = 16;
                    for(int i = cellCount / cellsPerRow; i < rowCount; i++){
                        rows.getChildAt(i).setVisibility(View.GONE);
                    }
                    addRemoveButton.setText("+16");
                }
                if (lengthListener != null) {
                    // Both 16 and 32 fit in a byte without loss.
                    lengthListener.onLengthChanged(sequenceIndex, (byte) cellCount);
                }
                highlightTick(currentTick);
            }
        });
        AppUtils.trackScreen(Features.isTracking(), "Sequencer");
        return view;
    }

    /**
     * Keeps a reference to seq rather than a copy, and is only read when the view is created.
     */
    public void setSequence(final int sequenceIndex, final boolean seq[]) {
        this.steps = seq;
        this.sequenceIndex = sequenceIndex;
    }

    /**
     * Only stores the tick. The lamp reflects it when onCreateView calls highlightTick.
     */
    public void setCurrentTick(byte tick) {
        this.currentTick = tick;
    }

    final void closeSequencer() {
        getActivity().finish();
    }

    /**
     * Goes through all 32 steps, hidden ones included, but only touches cells that are set. For
     * each cleared cell it resets the button and reports one toggle.
     */
    final void clearSteps() {
        for (int i = 0; i < MAX_SEQUENCE_LENGTH; i++) {
            if (steps[i]) {
                steps[i] = false;
                buttons[i].setChecked(false);
                buttons[i].setBackgroundResource(R.drawable.sequencer_cell_empty);
                cellListener.onCellToggled(sequenceIndex, i, false);
            }
        }
    }

    public void setCellListener(CellToggleListener listener) {
        cellListener = listener;
    }

    public void setLengthListener(LengthChangeListener listener) {
        lengthListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks arrive as local broadcasts "new-tick" with a byte "tickNum", and are listened to
        // only between onResume and onPause.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(tickReceiver, new IntentFilter("new-tick"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, so no ticks reach the lamp views while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(tickReceiver);
    }

    /**
     * Checks only the first cellCount steps, so set steps in hidden rows do not make the sequence
     * count as non-empty.
     */
    public boolean isEmpty() {
        for (int i = 0; i < cellCount; i++) {
            if (steps[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must be set before the view is created, because the row hiding and the add/remove button
     * both read it then.
     */
    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    /**
     * Returns the same shared array, so the caller sees every toggle made in this fragment.
     */
    boolean[] getSteps() {
        return steps;
    }

    int getCellCount() {
        return cellCount;
    }
}
