package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * The ride's last driver step (RegistroCorridaEnum data), empty before the first.
 */
public class RegistroCorridaObj implements Serializable {

    private String registro;

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }
}
