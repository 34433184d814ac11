/*
 * Keeps a wait-time string and the configuration object it came from in static fields, filled
 * asynchronously by a configuration service request. setTempoEspera sends an empty ConfiguracaoObj
 * with the progress indicator off. On a successful reply, the callback stores the whole object and
 * its wait time, so getData and getTempos return null until such a reply arrives.
 */
package br.com.syladex.taxi.taximachine.util;

import android.content.Context;
import android.util.Log;

import br.com.syladex.taxi.taximachine.obj.json.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.servico.ConfiguracaoTaxistaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class TempoEsperaUtil {

    /**
     * Created lazily without synchronization, though every instance reads and writes the same
     * static configObj.
     */
    private static TempoEsperaUtil instance;
    private static String tempoEspera;
    private static ConfiguracaoObj configObj;

    public TempoEsperaUtil() {
    }

    public void setData(ConfiguracaoObj objConf) {
        configObj = objConf;
    }

    public static ConfiguracaoObj getData() {
        return configObj;
    }

    public static TempoEsperaUtil getInstance() {
        if (instance == null) {
            instance = new TempoEsperaUtil();
        }
        return instance;
    }

    public static void setTempoEspera(Context context) {
        ConfiguracaoTaxistaService service = new ConfiguracaoTaxistaService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable objResposta) {
                // A null response only logs the error message, and a reply that is not a success
                // is dropped, so earlier values stay in place in both cases.
                if (objResposta != null) {
                    ConfiguracaoObj conf = (ConfiguracaoObj) objResposta;
                    if (((ConfiguracaoObj) objResposta).isSuccess()) {

                        TempoEsperaUtil.getInstance().setData(conf);

                        setTempo(((ConfiguracaoObj) objResposta).getTempoEspera());
                    }
                } else {
                    Log.e("ERRO - CONFIGURACAO", msgErro + " ");

                }
            }
        });
        ConfiguracaoObj obj = new ConfiguracaoObj();
        service.setShowProgress(false);
        service.enviar(obj);
    }

    public static String getTempos() {
        return tempoEspera;
    }

    public static void setTempo(String tempoEspera) {
        TempoEsperaUtil.tempoEspera = tempoEspera;
    }
}
