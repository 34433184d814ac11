/*
 * Asks for a driver's rides (taxista_id, user_id) and reads back two arrays, disponiveis and
 * pendentes, matching the two tabs of TipoCorridaEnum. Each CorridaJson carries only an id, a
 * passenger name, an address and a bairro.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class CorridasDisponiveisObj extends DefaultObj {

    private String taxista_id;
    private String user_id;
    /**
     * No setter; null until filled.
     */
    private DisponiveisJson response;

    public static class DisponiveisJson implements Serializable {
        /**
         * Either array stays null when it is not filled, so treat null and empty alike before
         * iterating.
         */
        private CorridaJson[] disponiveis;
        private CorridaJson[] pendentes;

        public CorridaJson[] getDisponiveis() {
            return disponiveis;
        }

        public CorridaJson[] getPendentes() {
            return pendentes;
        }
    }

    public static class CorridaJson implements Serializable {
        private String id;
        private String nome;
        private String endereco;
        private String bairro;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getBairro() {
            return bairro;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public DisponiveisJson getResponse() {
        return response;
    }
}
