/*
 * Holds a ride refusal: the ride id and the driver id, both set only.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class RejeitarCorridaObj extends DefaultObj {

    private String id;
    private String taxista_id;

    public void setId(String id) {
        this.id = id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }
}
