/*
 * Implements TimeView on a TextView: the text is the label, and the block's start and end times in
 * milliseconds are kept beside it. It can be filled from a TimeObject or copied from another
 * TimeView, and the out-of-bounds flag is only stored and returned.
 */
package br.com.syladex.taxi.taximachine.util.DateSlider.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.util.DateSlider.TimeObject;

/**
 * Shows one block of the slider (a month or a year) as plain text.
 */
public class TimeTextView extends TextView implements TimeView {

	private long startTime;
	private long endTime;
	private boolean outOfBounds;

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public boolean isOutOfBounds() {
		return outOfBounds;
	}

	@Override
	public void setOutOfBounds(boolean isOutOfBounds) {
		this.outOfBounds = isOutOfBounds;
	}

	@Override
	public void setVals(TimeObject timeObject) {
		// Filling from a TimeObject leaves the out-of-bounds flag as it was, while copying from
		// another TimeView also copies that flag.
		setText(timeObject.text);
		startTime = timeObject.startTime;
		endTime = timeObject.endTime;
	}

	@Override
	public void setVals(TimeView timeView) {
		setText(timeView.getTimeText());
		startTime = timeView.getStartTime();
		endTime = timeView.getEndTime();
		outOfBounds = timeView.isOutOfBounds();
	}

	@Override
	public String getTimeText() {
		return getText().toString();
	}
}
