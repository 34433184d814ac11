/*
 * Holds a taxi status change for a driver. status is a plain String with no check against the
 * StatusTaxiEnum codes, and it is the only field that can be read back.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class AlterarStatusTaxiObj extends DefaultObj {

    private String status;
    private String taxista_id;
    private String user_id;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
