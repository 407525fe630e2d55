/*
 * A pad view holds its playback state and turns touches into actions chosen by the host
 * MainActivity's modes: sample picking, colour cycling, stop-on-release, loop toggling, the
 * sequencer, hold, or plain playing. Sound goes through MainActivity, which returns the stream id
 * kept here. The tick thread calls triggerStep, which posts playback to the UI thread. The
 * background swaps between the plain resource and the cross-fade drawable for a flash.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvatia.drumpadmachine.MainActivity;

/**
 * One pad: its sample, colour, pitch and, while it loops, its step pattern. A touch plays it
 * through MainActivity; lifting the finger fades a stop-on-release pad out. In pitch mode the upper
 * half of the pad raises its pitch by a semitone and the lower half lowers it.
 */
public class Pad extends View {
	/**
	 * The pattern has room for 32 steps, so sequencerLength must stay at or below this, or
	 * isPatternEmpty and triggerStep index past the array.
	 */
	private static final int MAX_STEPS = 32;
	private static final int FADE_MS = 300;
	/**
	 * Pitch is clamped to one octave either way, -12 to +12 semitones.
	 */
	private static final short MAX_PITCH = 12;

	private int padNum;
	private int sampleId;
	private String samplePath;
	private int rawSampleId;
	private boolean stopOnRelease;
	private byte colorNum;
	private int bgRes;
	private FadeTransitionDrawable fadingAnim;
	private short pitch;
	/**
	 * A value of -1 means no stream; clearStream puts it back to -1.
	 */
	private int streamId = -1;
	private boolean touched;
	private boolean showingPitch;
	private boolean editMode;
	private String sampleName;
	private boolean looped;
	private boolean held;
	private boolean[] pattern = new boolean[MAX_STEPS];
	private byte sequencerLength = 16;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Pad(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	private MainActivity activity() {
		return (MainActivity) getContext();
	}

	public void setPadNum(int num) {
		padNum = num;
	}

	public int getPadNum() {
		return padNum;
	}

	public void setSample(int id, String path) {
		sampleId = id;
		samplePath = path;
	}

	public void setSample(int id, int rawId) {
		sampleId = id;
		rawSampleId = rawId;
	}

	public int getSampleId() {
		return sampleId;
	}

	public String getSamplePath() {
		return samplePath;
	}

	public int getRawSampleId() {
		return rawSampleId;
	}

	public void setStopOnRelease(boolean value) {
		stopOnRelease = value;
	}

	public boolean getStopOnRelease() {
		return stopOnRelease;
	}

	public void setColorNum(byte num) {
		colorNum = num;
	}

	public byte getColorNum() {
		return colorNum;
	}

	public void setBgRes(int res) {
		bgRes = res;
		setBackgroundResource(res);
	}

	public void setFadingAnim(FadeTransitionDrawable anim) {
		fadingAnim = anim;
	}

	public void setPitch(short semitones) {
		pitch = semitones;
	}

	/** The playback rate of the pitch: 1 at 0, doubled an octave up, halved an octave down. */
	public float getPitchFloat() {
		// Dividing by 12.0 keeps the exponent fractional: pitch 12 gives 2, -12 gives 0.5, and 7
		// gives about 1.498.
		return (float) Math.pow(2, pitch / 12.0);
	}

	public int getStreamId() {
		return streamId;
	}

	public void clearStream() {
		streamId = -1;
	}

	/** Shows the pitch controls on the pad (pitch mode). */
	public void showPlaying() {
		showingPitch = true;
		invalidate();
	}

	public void clearPlaying() {
		showingPitch = false;
		invalidate();
	}

	public void setEditMode(boolean value) {
		editMode = value;
		invalidate();
	}

	public void setSampleName(String name) {
		sampleName = name;
		invalidate();
	}

	public void toggleLoopMode() {
		// Entering or leaving loop mode always clears hold, so a newly looped pad starts unpaused,
		// and the pad is added to or removed from the activity's looping pads.
		looped = !looped;
		held = false;
		if (looped) {
			activity().addLoopingPad(this);
		} else {
			activity().removeLoopingPad(this);
		}
		invalidate();
	}

	public void setIsLooped(boolean value) {
		// Unlike toggleLoopMode, this only sets the flag: the activity's looping pads, the hold
		// state and the drawing are left as they are.
		looped = value;
	}

	public boolean isHeld() {
		return held;
	}

	public void toggleHold() {
		held = !held;
		// postInvalidate can be called from any thread, unlike invalidate.
		postInvalidate();
	}

	public boolean[] getPattern() {
		return pattern;
	}

	public void setPattern(boolean[] steps) {
		// The given array is kept, not copied, so setStep writes into the caller's array.
		pattern = steps;
	}

	public void setStep(int step, boolean checked) {
		pattern[step] = checked;
	}

	/** True when none of the steps within the sequencer length is set. */
	public boolean isPatternEmpty() {
		// Only the first sequencerLength steps count, so a step set past the length still leaves
		// the pattern empty.
		for (int i = 0; i < sequencerLength; i++) {
			if (pattern[i]) {
				return false;
			}
		}
		return true;
	}

	public byte getSequencerLength() {
		return sequencerLength;
	}

	public void setSequencerLength(byte length) {
		sequencerLength = length;
	}

	/**
	 * Called by the tick thread: a looping pad that isn't held plays when the tick, wrapped to its
	 * length, falls on a set step.
	 */
	public void triggerStep(byte tick) {
		// The tick wraps to the pad's own length: tick 19 with length 16 plays step 3.
		if (looped && !held && pattern[tick % sequencerLength]) {
			// The tick thread can't touch the view, so playing and flashing are posted to the UI
			// thread.
			post(new Runnable() {
				@Override
				public void run() {
					play();
					flash();
				}
			});
		}
	}

	boolean isTouched() {
		return touched;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first finger down, the last finger up and cancel are handled; returning true
		// keeps the gesture, so the up event arrives.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touch(event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Edit, loop and hold touches never set touched, so their lift does nothing.
				if (touched) {
					release();
				}
				break;
		}
		return true;
	}

	private void touch(float y) {
		MainActivity activity = activity();
		// Edit sub-modes are checked first, then loop mode, then hold on a looped pad; only a
		// touch that reaches the last branch plays.
		if (editMode && activity.isSampleMode()) {
			activity.openPickSample(padNum);
		} else if (editMode && activity.isPickColorMode()) {
			int[] colors = activity.getBgColors();
			// The colour index wraps: with 4 colours, 3 steps to 0. Dropping the fade drawable
			// means touches no longer flash until a new one is set.
			colorNum = (byte) ((colorNum + 1) % colors.length);
			fadingAnim = null;
			setBgRes(colors[colorNum]);
		} else if (editMode && activity.isModeOn()) {
			stopOnRelease = !stopOnRelease;
			invalidate();
		} else if (activity.isLoopMode()) {
			if (looped) {
				activity.openSequencer(this);
			} else {
				toggleLoopMode();
			}
		} else if (looped) {
			toggleHold();
		} else {
			if (showingPitch) {
				// The upper half adds a semitone and the lower half takes one off; at +12 an upper
				// touch stays at +12.
				short step = (short) (y < getHeight() / 2f ? 1 : -1);
				pitch = (short) Math.max(-MAX_PITCH, Math.min(MAX_PITCH, pitch + step));
			}
			touched = true;
			play();
			// The lit layer is shown and held until release starts the fade.
			if (fadingAnim != null) {
				setBackground(fadingAnim);
				fadingAnim.resetTransition();
			}
		}
	}

	private void play() {
		streamId = activity().playPad(this);
	}

	private void flash() {
		// Sequencer hits have no finger lift, so the lit layer is shown and fades out at once over
		// 300 ms.
		if (fadingAnim != null) {
			setBackground(fadingAnim);
			fadingAnim.resetTransition();
			fadingAnim.startTransition(FADE_MS);
		}
	}

	/** Lifts the finger: a stop-on-release pad fades its stream out, and the pad fades back. */
	void release() {
		touched = false;
		if (stopOnRelease) {
			activity().fadePad(this);
		}
		if (fadingAnim != null) {
			fadingAnim.startTransition(FADE_MS);
		}
	}

	void cancelTouch() {
		touched = false;
		// Unlike release, this restores the plain background and neither fades the stream nor runs
		// the transition.
		setBackgroundResource(bgRes);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (looped) {
			Bitmap icon = held ? activity().getPausedSequenceIcon() : activity().getSequenceIcon();
			// When the activity has no icon, nothing is drawn.
			if (icon != null) {
				canvas.drawBitmap(icon, 4, 4, null);
			}
		}
		// Shifting the baseline down a third of the text size roughly centres the text: height 200
		// and size 42 give 114.
		float textY = getHeight() / 2f + textPaint.getTextSize() / 3;
		if (showingPitch) {
			// Positive pitches get a plus sign; negative ones carry their own minus, and 0 shows
			// as 0.
			canvas.drawText((pitch > 0 ? "+" : "") + pitch, getWidth() / 2f, textY, textPaint);
		} else if (editMode) {
			String label = (sampleName != null ? sampleName : "") + (stopOnRelease ? " (hold)" : "");
			canvas.drawText(label, getWidth() / 2f, textY, textPaint);
		}
	}
}
