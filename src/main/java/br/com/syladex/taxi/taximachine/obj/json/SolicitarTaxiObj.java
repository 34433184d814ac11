/*
 * Holds a ride request's id and a nested status object. The status object is null until
 * setStatus_solicitacao sets it, so check getStatusSolicitacao() for null before using it.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * The ride request: its id and its status.
 */
public class SolicitarTaxiObj implements Serializable {

    private String id;
    private StatusSolicitacaoObj status_solicitacao;

    /**
     * The ride's status (StatusSolicitacaoEnum data) with the name and message for the passenger.
     */
    public static class StatusSolicitacaoObj implements Serializable {
        /**
         * Only the status code has a getter. nome and mensagem_cliente can be set but not read
         * back here.
         */
        private String status;
        private String nome;
        private String mensagem_cliente;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public StatusSolicitacaoObj getStatusSolicitacao() {
        return status_solicitacao;
    }

    public void setStatus_solicitacao(StatusSolicitacaoObj status_solicitacao) {
        this.status_solicitacao = status_solicitacao;
    }
}
