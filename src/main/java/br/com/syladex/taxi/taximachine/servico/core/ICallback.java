package br.com.syladex.taxi.taximachine.servico.core;

import java.io.Serializable;

/**
 * Answer of a service or dialog: msgErro is null on success, resposta is null on error.
 */
public interface ICallback {
    void callback(String msgErro, Serializable resposta);
}
