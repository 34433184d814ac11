/*
 * Logs a driver in. The caller sets login, senha and user_id, and the answer names the driver and
 * vehicle: driver and bandeira ids, plate, model, model year and vtr_bandeira.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class LoginTaxistaObj extends DefaultObj {

    private String login;
    private String senha;
    private String user_id;
    /**
     * Null until filled, so check it before reading the TaxistaJson.
     */
    private TaxistaJson response;

    /**
     * The driver and vehicle the server logged in.
     */
    public static class TaxistaJson implements Serializable {
        private String taxista_id;
        private String bandeira_id;
        private String placa;
        private String modelo;
        /**
         * A String, not an int, so any year arithmetic must parse it first.
         */
        private String ano_modelo;
        private String vtr_bandeira;

        public String getTaxista_id() {
            return taxista_id;
        }

        public String getBandeira_id() {
            return bandeira_id;
        }

        public String getPlaca() {
            return placa;
        }

        public String getModelo() {
            return modelo;
        }

        public String getAno_modelo() {
            return ano_modelo;
        }

        public String getVtr_bandeira() {
            return vtr_bandeira;
        }
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public TaxistaJson getResponse() {
        return response;
    }
}
