/*
 * Holds a driver's ride cancellation: the ride id, the user and driver ids, and the chosen
 * reason's id. All four fields have setters only, and nothing in the class reads them back.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class CancelarCorridaTaxiObj extends DefaultObj {

    private String id;
    private String user_id;
    private String taxista_id;
    private String motivo_cancelamento_id;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
        this.motivo_cancelamento_id = motivo_cancelamento_id;
    }
}
