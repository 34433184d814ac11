package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class LoginTaxistaObj extends DefaultObj {

    private String login;
    private String senha;
    private String user_id;
    private TaxistaJson response;

    /**
     * The driver and vehicle the server logged in.
     */
    public static class TaxistaJson implements Serializable {
        private String taxista_id;
        private String bandeira_id;
        private String bandeira_nome;
        private String placa;
        private String modelo;
        private String ano_modelo;
        private String vtr_bandeira;

        public String getTaxista_id() { return taxista_id; }
        public void setTaxista_id(String taxista_id) { this.taxista_id = taxista_id; }
        public String getBandeira_id() { return bandeira_id; }
        public void setBandeira_id(String bandeira_id) { this.bandeira_id = bandeira_id; }
        public String getPlaca() { return placa; }
        public void setPlaca(String placa) { this.placa = placa; }
        public String getModelo() { return modelo; }
        public void setModelo(String modelo) { this.modelo = modelo; }
        public String getAno_modelo() { return ano_modelo; }
        public void setAno_modelo(String ano_modelo) { this.ano_modelo = ano_modelo; }
        public String getVtr_bandeira() { return vtr_bandeira; }
        public void setVtr_bandeira(String vtr_bandeira) { this.vtr_bandeira = vtr_bandeira; }
    }

    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getSenha() { return senha; }
    public void setSenha(String senha) { this.senha = senha; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public TaxistaJson getResponse() { return response; }
    public void setResponse(TaxistaJson response) { this.response = response; }
}
