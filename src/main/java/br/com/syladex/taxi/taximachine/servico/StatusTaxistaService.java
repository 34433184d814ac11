/*
 * Sends the request to taxista/status; everything but the path comes from BaseService unchanged.
 */
package br.com.syladex.taxi.taximachine.servico;

import android.content.Context;

import br.com.syladex.taxi.taximachine.servico.core.BaseService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

public class StatusTaxistaService extends BaseService {

    public StatusTaxistaService(Context context, ICallback callback) {
        super(context, callback, "taxista/status");
    }
}
