package com.melvatia.drumpadmachine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The step sequencer of one looping pad; MainActivity is told when it opens (and by the result when
 * it closes). Step and length changes are broadcast to MainActivity;
 * closing with no step set returns RESULT_CANCELED with the pad number, which takes the pad out of
 * loop mode.
 */
public class SequencerActivity extends FragmentActivity implements CellToggleListener, LengthChangeListener {
	private int padNum;
	private SequencerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The intent must carry padNum, since it indexes MainActivity.pads below.
		padNum = intent.getIntExtra("padNum", -1);

		fragment = new SequencerFragment();
		fragment.setSequence(padNum, intent.getBooleanArrayExtra("pattern"));
		fragment.setCurrentTick(intent.getByteExtra("curTick", (byte) 0));
		// With no seqLength extra the sequencer shows 16 steps, the same as a pad's default
		// length.
		fragment.setCellCount(intent.getByteExtra("seqLength", (byte) 16));
		fragment.setCellListener(this);
		fragment.setLengthListener(this);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Only on a fresh start, so a recreated activity doesn't report the opening a second time.
		if (savedInstanceState == null) {
			// the pad's screen is the MainActivity that opened this one
			((MainActivity) MainActivity.pads.get(padNum).getContext()).onSequencerOpened();
		}
	}

	@Override
	public void onCellToggled(int sequenceIndex, int cellIndex, boolean checked) {
		// Sent through LocalBroadcastManager, so only receivers in this process get it, keyed by
		// padNum.
		Intent intent = new Intent("pattern-changed");
		intent.putExtra("padNum", sequenceIndex);
		intent.putExtra("patternCell", cellIndex);
		intent.putExtra("checked", checked);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onLengthChanged(int sequenceIndex, byte length) {
		Intent intent = new Intent("seq-length-changed");
		intent.putExtra("padNum", sequenceIndex);
		intent.putExtra("seqLength", length);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// padNum is returned with both results so MainActivity knows which pad closed.
		data.putExtra("padNum", padNum);
		// Null steps count the same as an empty pattern and give RESULT_CANCELED.
		setResult(fragment.getSteps() != null && !fragment.isEmpty() ? RESULT_OK : RESULT_CANCELED, data);
		super.finish();
	}
}
