/*
 * Runs on IntentService's worker thread. It first stores the ride from the extras in a private
 * SharedPreferences file, keyed by solicitacao_id with the ride as JSON, then sends every stored
 * entry. An entry is removed only when the central answers with success, so failed sends stay
 * stored and go out again the next time the service starts. Queuing the same id twice overwrites
 * the earlier entry.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.syladex.taxi.taximachine.obj.json.PosicaoFinalCorridaObj;
import br.com.syladex.taxi.taximachine.servico.PosicaoFinalCorridaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Sends the central the last position of each finished ride. A ride given in the intent's extras
 * is queued first; every start sends what is queued, and what the central took leaves the queue.
 */
public class TaxiFinalizacaoCorridaAndroidService extends IntentService {

    /**
     * Preferences file that serves as the queue; each key is a solicitacao_id and each value a
     * PosicaoFinalCorridaObj as JSON.
     */
    private static final String FILA_PREF = "FINALIZACAO_CORRIDAS";

    public TaxiFinalizacaoCorridaAndroidService() {
        super("TXM Finalizacao");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences fila = getSharedPreferences(FILA_PREF, Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        // Only solicitacao_id decides whether to queue; the other extras may be null and are
        // stored that way.
        if (intent != null && intent.getStringExtra("solicitacao_id") != null) {
            PosicaoFinalCorridaObj obj = new PosicaoFinalCorridaObj();
            obj.setTaxista_id(intent.getStringExtra("taxista_id"));
            obj.setSolicitacao_id(intent.getStringExtra("solicitacao_id"));
            obj.setLatitude(intent.getStringExtra("latitude"));
            obj.setLongitude(intent.getStringExtra("longitude"));
            // commit writes synchronously, so the new entry is already in the file when getAll
            // reads it below.
            fila.edit().putString(obj.getSolicitacao_id(), gson.toJson(obj)).commit();
        }

        for (Map.Entry<String, ?> item : fila.getAll().entrySet()) {
            final String solicitacaoID = item.getKey();
            PosicaoFinalCorridaService serv = new PosicaoFinalCorridaService(getApplicationContext(), new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    // A null or unsuccessful answer keeps the entry, so that ride is sent again on
                    // the next start.
                    if (resposta != null && ((PosicaoFinalCorridaObj) resposta).isSuccess()) {
                        fila.edit().remove(solicitacaoID).commit();
                    }
                }
            });
            serv.setShowProgress(false);
            // The cast holds because this service writes only JSON strings into this file.
            serv.enviar(gson.fromJson((String) item.getValue(), PosicaoFinalCorridaObj.class));
        }
    }
}
