package br.com.syladex.taxi.taximachine.obj.enumerator;

/**
 * The tabs of the rides list; getID() travels as the int extra "mostrar_aba_padrao".
 */
public enum TipoCorridaEnum {
    DISPONIVEIS(1),
    PENDENTES(2);

    private final int id;

    TipoCorridaEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
