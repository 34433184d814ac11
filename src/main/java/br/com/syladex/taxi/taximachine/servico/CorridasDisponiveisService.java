package br.com.syladex.taxi.taximachine.servico;

import android.content.Context;

import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.servico.core.BaseService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

public class CorridasDisponiveisService extends BaseService {

    /**
     * The rides a poll found while the main screen was in the background, handed to it when it
     * comes forward.
     */
    private static CorridasDisponiveisObj corridasDisponiveis;

    public CorridasDisponiveisService(Context context, ICallback callback) {
        super(context, callback, "corrida/disponiveis");
    }

    public static synchronized void setCorridasDisponiveis(CorridasDisponiveisObj obj) {
        corridasDisponiveis = obj;
    }

    public static synchronized CorridasDisponiveisObj getCorridasDisponiveis() {
        return corridasDisponiveis;
    }
}
