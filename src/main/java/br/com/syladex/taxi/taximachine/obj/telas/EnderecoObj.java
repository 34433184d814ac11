package br.com.syladex.taxi.taximachine.obj.telas;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A geocoding result: street, city and point. Each lookup fills its own; the shared instance
 * carries the finishing flag and is what a lookup that failed returns.
 */
public class EnderecoObj {

    private static EnderecoObj instance;

    private String endereco;
    private String cidade;
    private LatLng latLng;
    private boolean finishing;

    public EnderecoObj() { }

    public static EnderecoObj getInstance() {
        if (instance == null) {
            instance = new EnderecoObj();
        }
        return instance;
    }

    /**
     * Fills this instance from the first result of a geocode/json answer. An answer without
     * results ("ZERO_RESULTS") leaves it empty; a null answer throws, as the caller expects.
     */
    public EnderecoObj carregarJsonFromGeocode(JSONObject json) {
        apagar();
        JSONArray results = json.optJSONArray("results");
        if (results == null || results.length() == 0) {
            return this;
        }
        JSONObject r = results.optJSONObject(0);
        JSONArray comps = r.optJSONArray("address_components");
        for (int i = 0; comps != null && i < comps.length(); i++) {
            JSONObject c = comps.optJSONObject(i);
            String tipos = String.valueOf(c.optJSONArray("types"));
            String nome = c.optString("long_name");
            if (tipos.contains("\"route\"")) {
                endereco = nome;
            } else if (tipos.contains("\"administrative_area_level_2\"")
                    || (cidade == null && tipos.contains("\"locality\""))) {
                cidade = nome;
            }
        }
        JSONObject geometry = r.optJSONObject("geometry");
        JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
        if (location != null) {
            latLng = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
        }
        return this;
    }

    public void apagar() {
        endereco = null;
        cidade = null;
        latLng = null;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getCidade() {
        return cidade;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }
}
