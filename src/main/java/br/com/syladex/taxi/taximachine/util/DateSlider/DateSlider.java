/*
 * Keeps the selected time in mTime, a copy of the initial time, and clamps it to the optional
 * bounds after construction and after every step. Each of the four buttons adds or subtracts one
 * month or one year, then limitar and atualizar run in that order, so the rows and the title
 * always show the clamped time. atualizar fills each row with a TimeObject that spans the whole
 * month or year holding mTime. OK hands a copy of the time to the listener before closing.
 */
package br.com.syladex.taxi.taximachine.util.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.util.DateSlider.timeview.TimeView;

import java.util.Calendar;

/**
 * Dialog that picks a month and a year: each row shows its current block and steps it with the
 * previous and next buttons, kept between the minimum and maximum times.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selected);
	}

	protected TextView mTitleText;

	private final int layoutId;
	private final OnDateSetListener onDateSetListener;
	/**
	 * Because the caller's initial Calendar is cloned, stepping never changes it. The bounds are
	 * kept as passed.
	 */
	private final Calendar mTime;
	private final Calendar minTime;
	private final Calendar maxTime;
	private TimeView mesView;
	private TimeView anoView;

	public DateSlider(Context context, int layoutId, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.layoutId = layoutId;
		this.onDateSetListener = l;
		this.mTime = (Calendar) initialTime.clone();
		this.minTime = minTime;
		this.maxTime = maxTime;
		// The initial time is clamped before any view exists.
		limitar();
	}

	public DateSlider(Context context, int layoutId, OnDateSetListener l, Calendar initialTime) {
		this(context, layoutId, l, initialTime, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);

		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		mesView = (TimeView) findViewById(R.id.dateSliderMes);
		anoView = (TimeView) findViewById(R.id.dateSliderAno);

		// Calendar.add keeps the day inside the new month, so 31 January plus one month gives the
		// last day of February.
		ligarPasso(R.id.dateSliderMesAnterior, Calendar.MONTH, -1);
		ligarPasso(R.id.dateSliderMesProximo, Calendar.MONTH, 1);
		ligarPasso(R.id.dateSliderAnoAnterior, Calendar.YEAR, -1);
		ligarPasso(R.id.dateSliderAnoProximo, Calendar.YEAR, 1);

		findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDateSetListener != null) {
					// The listener gets a copy, so changing it does not change the dialog.
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				// The dialog closes whether or not a listener was given.
				dismiss();
			}
		});
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		atualizar();
	}

	private void ligarPasso(int id, final int campo, final int passo) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTime.add(campo, passo);
				limitar();
				atualizar();
			}
		});
	}

	private void limitar() {
		// The bounds are compared to the millisecond, and a time outside them becomes exactly the
		// bound. For example, with a minimum of 10 March 2020, stepping back a year from 5 June
		// 2020 gives 5 June 2019, which becomes 10 March 2020.
		if (minTime != null && mTime.before(minTime)) {
			mTime.setTimeInMillis(minTime.getTimeInMillis());
		}
		if (maxTime != null && mTime.after(maxTime)) {
			mTime.setTimeInMillis(maxTime.getTimeInMillis());
		}
	}

	private void atualizar() {
		// A layout without a month or year row simply skips that row.
		if (mesView != null) {
			// %tB gives the full month name in the default locale, and %tY gives the four-digit
			// year.
			mesView.setVals(bloco(Calendar.MONTH, String.format("%tB", mTime)));
		}
		if (anoView != null) {
			anoView.setVals(bloco(Calendar.YEAR, String.format("%tY", mTime)));
		}
		setTitle();
	}

	/** The month or year that holds the current time, from its first to its last millisecond. */
	private TimeObject bloco(int campo, String texto) {
		Calendar inicio = (Calendar) mTime.clone();
		// For a year block, the month is reset to January before the day and the time are cleared.
		if (campo == Calendar.YEAR) {
			inicio.set(Calendar.MONTH, Calendar.JANUARY);
		}
		inicio.set(Calendar.DAY_OF_MONTH, 1);
		inicio.set(Calendar.HOUR_OF_DAY, 0);
		inicio.set(Calendar.MINUTE, 0);
		inicio.set(Calendar.SECOND, 0);
		inicio.set(Calendar.MILLISECOND, 0);
		Calendar fim = (Calendar) inicio.clone();
		fim.add(campo, 1);
		// The end is one millisecond before the next block. For example, 15 March 2021 as a month
		// block runs from 1 March 00:00:00.000 to 31 March 23:59:59.999.
		return new TimeObject(texto, inicio.getTimeInMillis(), fim.getTimeInMillis() - 1);
	}

	public Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	/** Called after every change of the time; subclasses write their title into mTitleText. */
	protected void setTitle() {
	}
}
