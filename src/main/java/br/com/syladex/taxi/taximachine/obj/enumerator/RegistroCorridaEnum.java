package br.com.syladex.taxi.taximachine.obj.enumerator;

import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.util.Util;

/**
 * The driver's steps in a ride, in order: arrived, passenger aboard, passenger out.
 */
public enum RegistroCorridaEnum {
    CHEGADA_AO_LOCAL("CL"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("PE"),
    SAIDA_PASSAGEIRO("SP");

    private final String data;

    RegistroCorridaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * The step after the ride's current registro: none yet gives CHEGADA_AO_LOCAL, each step the
     * next one, and SAIDA_PASSAGEIRO (or an unknown code) gives "", no further step.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj solObj) {
        String atual = solObj.getRegistroCorrida().getRegistro();
        if (Util.ehVazio(atual)) {
            return CHEGADA_AO_LOCAL.data;
        }
        RegistroCorridaEnum[] passos = values();
        for (int i = 0; i < passos.length - 1; i++) {
            if (passos[i].data.equalsIgnoreCase(atual)) {
                return passos[i + 1].data;
            }
        }
        return "";
    }
}
