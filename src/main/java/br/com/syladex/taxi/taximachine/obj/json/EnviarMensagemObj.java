/*
 * Holds one chat message to send: the conversation id, the driver id and the text in tx. All three
 * are set only and never read back here.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class EnviarMensagemObj extends DefaultObj {

    private String conversa_id;
    private String taxista_id;
    private String tx;

    public void setConversa_id(String conversa_id) {
        this.conversa_id = conversa_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }
}
