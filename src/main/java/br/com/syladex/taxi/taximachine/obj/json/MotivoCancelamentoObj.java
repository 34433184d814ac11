/*
 * Reads the list of cancellation reasons, each an id and a description.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class MotivoCancelamentoObj extends DefaultObj {

    /**
     * No setter; null until filled.
     */
    private MotivoCancelamentoJson[] response;

    public static class MotivoCancelamentoJson implements Serializable {
        private String id;
        private String descricao;

        public String getId() {
            return id;
        }

        /**
         * The text the reasons list shows.
         */
        @Override
        public String toString() {
            // Returns null when descricao is unset, and string concatenation then shows the text
            // "null".
            return descricao;
        }
    }

    public MotivoCancelamentoJson[] getResponse() {
        return response;
    }
}
