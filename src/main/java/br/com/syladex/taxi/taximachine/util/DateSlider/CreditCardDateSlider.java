/*
 * A date slider that inflates the credit-card layout and titles itself with the localized slider
 * title followed by the full month name and year of the selected time, with no day shown.
 */
package br.com.syladex.taxi.taximachine.util.DateSlider;

import android.content.Context;

import br.com.syladex.taxi.taximachine.R;

import java.util.Calendar;

public class CreditCardDateSlider extends DateSlider {

    public CreditCardDateSlider(Context context, OnDateSetListener callBack, Calendar currentTime, Calendar minTime, Calendar maxTime) {
        super(context, R.layout.creditcarddateslider, callBack, currentTime, minTime, maxTime);
    }

    public CreditCardDateSlider(Context context, OnDateSetListener callBack, Calendar currentTime) {
        super(context, R.layout.creditcarddateslider, callBack, currentTime);
    }

    @Override
    protected void setTitle() {

        // The title is only written when the title view field is non-null.
        if (mTitleText != null) {
            Calendar time = getTime();
            mTitleText.setText(getContext().getString(R.string.dateSliderTitle)
                    + String.format(": %tB %tY", time, time));
        }
    }
}
