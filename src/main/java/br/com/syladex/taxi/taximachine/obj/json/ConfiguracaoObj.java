/*
 * Holds the bandeira settings answer. ConfiguracaoTaxistaSetupObj.atualizar stores its currency,
 * fake-GPS flag, confirmation value and vehicle type, and tempoEspera is not among them.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

/**
 * The bandeira's settings as the server gives them (taxista/configuracao). Not the stored
 * obj.shared.ConfiguracaoObj.
 */
public class ConfiguracaoObj extends DefaultObj {

    private String tempoEspera;
    private String sigla_moeda;
    private boolean permite_fake_gps;
    private String valor_confirmacao;
    private String tipo_veiculo;

    public String getTempoEspera() {
        return tempoEspera;
    }

    public String getSigla_moeda() {
        return sigla_moeda;
    }

    /**
     * A missing flag reads false, the primitive default, so atualizar copies it with no null
     * check.
     */
    public boolean getPermite_fake_gps() {
        return permite_fake_gps;
    }

    public String getValor_confirmacao() {
        return valor_confirmacao;
    }

    public String getTipo_veiculo() {
        return tipo_veiculo;
    }
}
