/*
 * Callback interface whose single method receives one EnderecoObj address.
 */
package br.com.syladex.taxi.taximachine.mapa;

import br.com.syladex.taxi.taximachine.obj.telas.EnderecoObj;

public interface ICallbackAddress {
    void callback(EnderecoObj endereco);
}
