/*
 * insert builds a DecimalFormat with grouping and exactly the given number of fraction digits,
 * using the Brazilian symbols, and returns a TextWatcher that reformats the field on each change.
 * The watcher is not attached here; the caller adds it to the field.
 */
package br.com.syladex.taxi.taximachine.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A pt-BR money mask: the digits typed fill the number from the right, e.g. "123456" with 2
 * decimals shows "1.234,56".
 */
public class EditTextMask {

    public static TextWatcher insert(final EditText editText, final int decimals) {
        // With 2 decimals the pattern is "#,##0.00", and with 0 it is "#,##0" with no decimal
        // part.
        StringBuilder padrao = new StringBuilder("#,##0");
        if (decimals > 0) {
            padrao.append('.');
            for (int i = 0; i < decimals; i++) {
                padrao.append('0');
            }
        }
        final DecimalFormat formato = new DecimalFormat(padrao.toString(), new DecimalFormatSymbols(Util.getBrasilLocale()));

        return new TextWatcher() {
            private boolean atualizando = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (atualizando) {
                    return;
                }
                // Only the digits are kept, so the mask's own separators are stripped and the
                // value is rebuilt. Typing 7 after "1.234,56" gives 1234567, which moves to
                // 12345.67 and shows "12.345,67". Removing every digit leaves the field empty.
                String digitos = Util.extractOnlyNumbers(s.toString());
                String texto = digitos.isEmpty() ? "" : formato.format(new BigDecimal(digitos).movePointLeft(decimals));
                // The field is set only when the text differs, and atualizando skips the change
                // event that this setText fires itself.
                if (!texto.equals(s.toString())) {
                    atualizando = true;
                    editText.setText(texto);
                    // The cursor goes to the end, since the digits fill from the right.
                    editText.setSelection(texto.length());
                    atualizando = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
