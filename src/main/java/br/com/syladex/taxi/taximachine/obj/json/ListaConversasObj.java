package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;
import br.com.syladex.taxi.taximachine.obj.GCM.PushPayloadObj;

public class ListaConversasObj extends DefaultObj {

    private String taxista_id;
    private Conversa[] response;

    /**
     * A conversation with the central: the group one or a ride's private one. Inner (not static)
     * as the callers build it: new ListaConversasObj().new Conversa(push).
     */
    public class Conversa implements Serializable {
        private String id;
        private String nome;
        private boolean grupo;

        /**
         * The conversation a chat push belongs to, named after the message's author.
         */
        public Conversa(PushPayloadObj pObj) {
            this.id = pObj.getConversaId();
            this.nome = pObj.getMensagemWAJson() == null ? null : pObj.getMensagemWAJson().au;
        }

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public boolean isGrupo() {
            return grupo;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public Conversa[] getResponse() {
        return response;
    }
}
