/*
 * Polls a driver's state (taxista_id, user_id) and reads back whether the driver is still logged
 * in, a message, and the count of active drivers.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class StatusTaxistaObj extends DefaultObj {

    private String taxista_id;
    private String user_id;
    /**
     * No setter; null until filled.
     */
    private StatusJson response;

    /**
     * logado is false when the central logged the driver out; taxistas_ativos counts the drivers
     * logged in and free.
     */
    public static class StatusJson implements Serializable {
        /**
         * An unset logado reads false, the same value as a logout.
         */
        private boolean logado;
        private String mensagem;
        /**
         * An int, so it reads 0 when absent.
         */
        private int taxistas_ativos;

        public boolean getLogado() {
            return logado;
        }

        public String getMensagem() {
            return mensagem;
        }

        public int getTaxistas_ativos() {
            return taxistas_ativos;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public StatusJson getResponse() {
        return response;
    }
}
