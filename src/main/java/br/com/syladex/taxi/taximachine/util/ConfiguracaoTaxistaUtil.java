/*
 * Sends an empty ConfiguracaoObj request through ConfiguracaoTaxistaService without a progress
 * indicator. When the answer reports success, it is passed to
 * ConfiguracaoTaxistaSetupObj.atualizar to store.
 */
package br.com.syladex.taxi.taximachine.util;

import android.content.Context;

import br.com.syladex.taxi.taximachine.obj.json.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.syladex.taxi.taximachine.servico.ConfiguracaoTaxistaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Asks the central for the bandeira's settings and keeps them in ConfiguracaoTaxistaSetupObj; a
 * failed request keeps the ones stored before.
 */
public class ConfiguracaoTaxistaUtil {

    public static void getConfiguracoesBandeira(Context context) {
        // The callback holds the application context, so it does not keep the calling screen
        // alive.
        final Context appContext = context.getApplicationContext();
        ConfiguracaoTaxistaService service = new ConfiguracaoTaxistaService(appContext, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null && ((ConfiguracaoObj) resposta).isSuccess()) {
                    ConfiguracaoTaxistaSetupObj.atualizar(appContext, (ConfiguracaoObj) resposta);
                }
            }
        });
        // The request carries no fields of its own.
        ConfiguracaoObj obj = new ConfiguracaoObj();
        service.setShowProgress(false);
        service.enviar(obj);
    }
}
