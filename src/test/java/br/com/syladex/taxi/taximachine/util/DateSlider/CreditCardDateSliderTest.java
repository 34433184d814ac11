/*
 * Opens the expiry slider in a Robolectric activity with a start time between a minimum and a
 * maximum, then clicks its month and year arrows. It checks the title and the labels, checks that
 * the time is clamped at both limits, and checks that only the OK button passes the chosen time to
 * the listener and closes the dialog.
 */
package br.com.syladex.taxi.taximachine.util.DateSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CreditCardDateSliderTest {

	private CreditCardDateSlider slider;

	/**
	 * Performs a click on the view with that id inside the slider as many times as asked, so
	 * slider must be assigned before this is called.
	 */
	private void clicar(int id, int vezes) {
		for (int i = 0; i < vezes; i++) {
			slider.findViewById(id).performClick();
		}
	}

	@Test
	public void validadeDoCartaoPorMesEAnoDentroDosLimites() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar min = new GregorianCalendar(2024, Calendar.MARCH, 10);
		Calendar max = new GregorianCalendar(2026, Calendar.FEBRUARY, 10);
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// keep the time the listener receives.
		final Calendar[] escolhido = new Calendar[1];
		slider = new CreditCardDateSlider(activity, (view, selected) -> escolhido[0] = selected,
				new GregorianCalendar(2024, Calendar.MAY, 10), min, max);
		slider.show();
		TextView titulo = slider.findViewById(R.id.dateSliderTitleText);
		TextView mes = slider.findViewById(R.id.dateSliderMes);
		String rotulo = activity.getString(R.string.dateSliderTitle);

		// From the May start, one month forward and then one year forward gives June of the next
		// year, which is still inside the limits.
		clicar(R.id.dateSliderMesProximo, 1);
		clicar(R.id.dateSliderAnoProximo, 1);
		Calendar junho2025 = new GregorianCalendar(2025, Calendar.JUNE, 10);
		// %tB gives the full month name in the default locale, so the expected text follows
		// whatever locale the test runs under.
		assertEquals(rotulo + ": " + String.format("%tB", junho2025) + " 2025", titulo.getText().toString());
		assertEquals(String.format("%tB", junho2025), mes.getText().toString());
		assertEquals("2025", ((TextView) slider.findViewById(R.id.dateSliderAno)).getText().toString());

		// past the maximum and below the minimum the time stays at the bound
		clicar(R.id.dateSliderAnoProximo, 1);
		clicar(R.id.dateSliderMesProximo, 1);
		// One more year from June would pass the February maximum, so the time is held at the
		// maximum, and the month click keeps it there.
		assertEquals(max.getTimeInMillis(), slider.getTime().getTimeInMillis());
		// Three years back from the maximum falls before the March minimum, so the time is clamped
		// to it, and a month back stays on it.
		clicar(R.id.dateSliderAnoAnterior, 3);
		clicar(R.id.dateSliderMesAnterior, 1);
		assertEquals(min.getTimeInMillis(), slider.getTime().getTimeInMillis());

		// One month forward from the minimum gives April of the same year, and the listener has
		// still not been called.
		clicar(R.id.dateSliderMesProximo, 1);
		assertNull(escolhido[0]);
		clicar(R.id.dateSliderOkButton, 1);
		assertEquals(new GregorianCalendar(2024, Calendar.APRIL, 10).getTimeInMillis(), escolhido[0].getTimeInMillis());
		assertFalse(slider.isShowing());
	}
}
