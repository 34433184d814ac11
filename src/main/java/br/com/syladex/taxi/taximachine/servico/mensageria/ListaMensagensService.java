/*
 * Ties the path "mensageria/mensagens" to BaseService, which does all the work; this constructor
 * only adds the path to the given context and callback.
 */
package br.com.syladex.taxi.taximachine.servico.mensageria;

import android.content.Context;

import br.com.syladex.taxi.taximachine.servico.core.BaseService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

public class ListaMensagensService extends BaseService {

    public ListaMensagensService(Context context, ICallback callback) {
        super(context, callback, "mensageria/mensagens");
    }
}
