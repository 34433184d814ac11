/*
 * Records one driver step on a ride: user_id, the ride id, taxista_id and the step code in
 * registro. registro is the only field with a getter, so the caller can read back which step it
 * sent.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class RegistrarEventoCorridaTaxistaObj extends DefaultObj {

    private String user_id;
    private String id;
    private String taxista_id;
    private String registro;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }
}
