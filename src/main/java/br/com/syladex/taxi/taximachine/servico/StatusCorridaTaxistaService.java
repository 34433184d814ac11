/*
 * Posts its request to corrida/status, with sending, parsing and main-thread delivery inherited
 * from BaseService.
 */
package br.com.syladex.taxi.taximachine.servico;

import android.content.Context;

import br.com.syladex.taxi.taximachine.servico.core.BaseService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

public class StatusCorridaTaxistaService extends BaseService {

    public StatusCorridaTaxistaService(Context context, ICallback callback) {
        super(context, callback, "corrida/status");
    }
}
