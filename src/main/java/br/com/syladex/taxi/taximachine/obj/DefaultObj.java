package br.com.syladex.taxi.taximachine.obj;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What every server answer carries: success, and the errors by key ("mensagem", "versao", ...).
 */
public class DefaultObj implements Serializable {

    private boolean success;
    private HashMap<String, String> errors;

    public boolean isSuccess() {
        return success;
    }

    public HashMap<String, String> getErrors() {
        return errors;
    }

    /**
     * null when there is no error under that key.
     */
    public String getError(String key) {
        return errors == null ? null : errors.get(key);
    }
}
