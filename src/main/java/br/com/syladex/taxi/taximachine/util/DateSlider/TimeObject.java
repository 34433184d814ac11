package br.com.syladex.taxi.taximachine.util.DateSlider;

/**
 * Where we store our time stamps and text.
 */
public class TimeObject {

    /**
     * The start timestamp.
     */
    public final long startTime;

    /**
     * The end time stamp.
     */
    public final long endTime;

    /**
     * The text that will show within the block.
     */
    public final CharSequence text;

    /**
     * All fields are final, so a block's text and time range are fixed once it is built.
     */
    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
