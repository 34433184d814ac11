/*
 * Holds a ride's final position for a driver and a ride id. Only solicitacao_id can be read back,
 * so the caller can tell which ride the request was for.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class PosicaoFinalCorridaObj extends DefaultObj {

    private String taxista_id;
    private String solicitacao_id;
    /**
     * Coordinates travel as text, unlike EnviarPosicaoObj's doubles, so whoever formats them
     * decides the decimal separator.
     */
    private String latitude;
    private String longitude;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getSolicitacao_id() {
        return solicitacao_id;
    }

    public void setSolicitacao_id(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
