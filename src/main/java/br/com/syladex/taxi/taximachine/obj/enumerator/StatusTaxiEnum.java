/*
 * Maps the one-letter taxi status codes to enum constants and to localized names from string
 * resources. A lookup goes from code to constant in getEnumData, then to the resource id and its
 * text in getText.
 */
package br.com.syladex.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.syladex.taxi.taximachine.R;

public enum StatusTaxiEnum {
    LIVRE("L", R.string.status_taxi_livre),
    OCUPADO("O", R.string.status_taxi_ocupado),
    TRANSICAO("T", R.string.status_taxi_transicao);

    /**
     * getEnumData compares this code exactly and case-sensitively, so "L" finds LIVRE but "l"
     * finds nothing.
     */
    private final String data;
    private final int texto;

    StatusTaxiEnum(String data, int texto) {
        this.data = data;
        this.texto = texto;
    }

    public String getData() {
        return data;
    }

    /**
     * null for an unknown code.
     */
    public static StatusTaxiEnum getEnumData(String data) {
        for (StatusTaxiEnum e : values()) {
            // Because equals is called on the constant's code, a null argument fails every
            // comparison and returns null rather than throwing.
            if (e.data.equals(data)) {
                return e;
            }
        }
        return null;
    }

    /**
     * The status name shown to the driver; "" for an unknown code.
     */
    public static String getText(String data, Context ctx) {
        StatusTaxiEnum e = getEnumData(data);
        return e == null ? "" : ctx.getString(e.texto);
    }
}
