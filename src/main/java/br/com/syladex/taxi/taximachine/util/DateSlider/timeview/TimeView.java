package br.com.syladex.taxi.taximachine.util.DateSlider.timeview;

import br.com.syladex.taxi.taximachine.util.DateSlider.TimeObject;

/**
 * Classes that implement the time view should also implement this interface. This
 * interface guarantees that the start time, end time, and the out of bounds status
 * can always be accessed.
 */
public interface TimeView {

	public long getStartTime();

	public long getEndTime();

	public boolean isOutOfBounds();

	public void setOutOfBounds(boolean isOutOfBounds);

    void setVals(TimeObject timeObject);

    /**
     * Copies values from another view, while the overload above takes them from a TimeObject.
     */
    void setVals(TimeView timeObject);

    String getTimeText();
}
