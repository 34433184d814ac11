/*
 * Request statuses, each carrying a short code string, returned by getData, that differs from the
 * constant's name.
 */
package br.com.syladex.taxi.taximachine.obj.enumerator;

public enum StatusSolicitacaoEnum {
    AGUARDANDO_ACEITE("AA"),
    ACEITO("AC"),
    EM_ANDAMENTO("EA"),
    FINALIZADO("F"),
    CANCELADO("C");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
