/*
 * Sends one location fix of the driver (latitude, longitude, accuracy, speed and the time quando)
 * and reads back the polygon of the zone holding it.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class EnviarPosicaoObj extends DefaultObj {

    private String taxista_id;
    private String user_id;
    private double lat;
    private double lng;
    private float acuracia;
    private float velocidade;
    /**
     * A long whose unit this class does not fix.
     */
    private long quando;
    /**
     * No setter; null until filled.
     */
    private PosicaoJson response;

    /**
     * area: the polygon of the zone holding the point, each point {lat, lng}; null when none.
     */
    public static class PosicaoJson implements Serializable {
        /**
         * A polygon of n vertices is n rows of two doubles. For example, a triangle is
         * {{1,2},{1,3},{2,2}}, with row i being vertex i.
         */
        private double[][] area;

        public double[][] getArea() {
            return area;
        }
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public void setVelocidade(float velocidade) {
        this.velocidade = velocidade;
    }

    public void setQuando(long quando) {
        this.quando = quando;
    }

    public PosicaoJson getResponse() {
        return response;
    }
}
