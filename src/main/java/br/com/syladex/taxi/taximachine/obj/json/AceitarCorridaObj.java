/*
 * Carries a ride acceptance. The caller fills solicitacao_id, taxista_id, user_id and versao
 * through the setters, and the answer is read through getResponse as an AceiteJson. That answer
 * holds the outcome, a waiting time, a message and the ride's details.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class AceitarCorridaObj extends DefaultObj {

    /**
     * The three outcomes of an acceptance attempt.
     */
    public enum StatusAceiteEnum { VITORIA, DERROTA, ESPERA }

    private String solicitacao_id;
    private String taxista_id;
    private String user_id;
    private int versao;
    /**
     * Has a getter and no setter, so it stays null until filled; check it before reading the
     * outcome.
     */
    private AceiteJson response;

    public static class AceiteJson implements Serializable {
        private StatusAceiteEnum statusAceite;
        /**
         * An int, so an absent value reads 0.
         */
        private int tempo_espera;
        private String message;
        private DetalhesCorridaJson dados_solicitacao;

        public StatusAceiteEnum getStatusAceite() {
            return statusAceite;
        }

        public int getTempo_espera() {
            return tempo_espera;
        }

        public String getMessage() {
            return message;
        }

        public DetalhesCorridaJson getDados_solicitacao() {
            return dados_solicitacao;
        }
    }

    public void setSolicitacao_id(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVersao(int versao) {
        this.versao = versao;
    }

    public AceiteJson getResponse() {
        return response;
    }
}
