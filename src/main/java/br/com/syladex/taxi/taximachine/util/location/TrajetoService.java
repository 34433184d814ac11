/*
 * An IntentService on a worker thread named "TXM Trajeto", whose intent handler takes no action.
 */
package br.com.syladex.taxi.taximachine.util.location;

import android.app.IntentService;
import android.content.Intent;

public class TrajetoService extends IntentService {

    TrajetoCorrida trajetoCorrida;

    public TrajetoService() {
        super("TXM Trajeto");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
