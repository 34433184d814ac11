/*
 * Asks for one ride's status for a driver (solicitacao_id, taxista_id) and reads back the ride id
 * and its status text. Both response and its id can be null: response when nothing filled it, and
 * the id when the ride is unknown. Check them in that order.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class StatusCorridaTaxistaObj extends DefaultObj {

    private String solicitacao_id;
    private String taxista_id;
    private StatusCorridaJson response;

    /**
     * id is null when the server has no such ride.
     */
    public static class StatusCorridaJson implements Serializable {
        private String id;
        private String statusSolicitacao_status;

        public String getId() {
            return id;
        }

        /**
         * Plain text, not mapped to an enum here.
         */
        public String getStatusSolicitacao_status() {
            return statusSolicitacao_status;
        }
    }

    public void setSolicitacao_id(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public StatusCorridaJson getResponse() {
        return response;
    }
}
