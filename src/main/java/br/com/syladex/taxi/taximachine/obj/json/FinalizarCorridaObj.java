/*
 * Holds the end of a ride: user_id at the top, and a nested SolicitacaoJson with the ride id, an
 * authorization number, the driver id, the meter value, the ride value and the driver's note.
 * Callers fill the nested part through getSolicitacao(), for example getSolicitacao().setId(id).
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class FinalizarCorridaObj extends DefaultObj {

    private String user_id;
    /**
     * Built together with the outer object and never replaced, since there is no setter, so
     * getSolicitacao() never returns null.
     */
    private SolicitacaoJson solicitacao = new SolicitacaoJson();

    /**
     * The ride being finished; values are dot-decimal Strings (Util.formatValue), or null.
     */
    public static class SolicitacaoJson implements Serializable {
        private String id;
        private String numero_autorizacao;
        private String taxista_id;
        /**
         * Both amounts are text, so no rounding or conversion happens in this class.
         */
        private String valor_taximetro;
        private String valor_corrida;
        private String observacao_taxista;

        public void setId(String id) {
            this.id = id;
        }

        public void setNumero_autorizacao(String numero_autorizacao) {
            this.numero_autorizacao = numero_autorizacao;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public void setValor_taximetro(String valor_taximetro) {
            this.valor_taximetro = valor_taximetro;
        }

        public void setValor_corrida(String valor_corrida) {
            this.valor_corrida = valor_corrida;
        }

        public void setObservacao_taxista(String observacao_taxista) {
            this.observacao_taxista = observacao_taxista;
        }
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public SolicitacaoJson getSolicitacao() {
        return solicitacao;
    }
}
