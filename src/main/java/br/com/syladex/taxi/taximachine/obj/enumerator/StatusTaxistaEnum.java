/*
 * Maps the driver status code "I" to INATIVO. getEnumData scans values() and returns null for any
 * other code.
 */
package br.com.syladex.taxi.taximachine.obj.enumerator;

public enum StatusTaxistaEnum {
    INATIVO("I");

    private final String data;

    StatusTaxistaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * null for an unknown code.
     */
    public static StatusTaxistaEnum getEnumData(String data) {
        for (StatusTaxistaEnum e : values()) {
            // equals is called on the constant's code, so a null argument never throws.
            if (e.data.equals(data)) {
                return e;
            }
        }
        return null;
    }
}
