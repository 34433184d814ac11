/*
 * Ties the path "mensageria/enviar" to BaseService; the request handling is BaseService's, and the
 * context and callback are passed straight through.
 */
package br.com.syladex.taxi.taximachine.servico.mensageria;

import android.content.Context;

import br.com.syladex.taxi.taximachine.servico.core.BaseService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

public class EnviarMensagemService extends BaseService {

    public EnviarMensagemService(Context context, ICallback callback) {
        super(context, callback, "mensageria/enviar");
    }
}
