/*
 * Keeps a process-wide, in-memory record of rejected request IDs in two sets. The first set holds
 * rejections made by the driver, and each new ID in it is also sent to the server once. The second
 * set holds rejections that come from messaging events, and these are only recorded. getInstance
 * creates both sets, so it must run before the other methods, which reach the sets through the
 * static instance. Nothing here is persisted, so both sets start empty in every new process.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.Context;

import br.com.syladex.taxi.taximachine.obj.json.RejeitarCorridaObj;
import br.com.syladex.taxi.taximachine.servico.RejeitarCorridaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;

import java.io.Serializable;
import java.util.HashSet;

public class RejeitarListSetupObj {

    private static RejeitarListSetupObj instance;
    private HashSet<String> listaSolicitacaoID;

    // Rejeição da Mensageria - Lista de Eventos
    private HashSet<String> listaEventoSolicitacaoID;

    private RejeitarListSetupObj() { }

    /**
     * Builds the single instance and both sets on the first call; every later call returns that
     * same object.
     */
    public static RejeitarListSetupObj getInstance() {
        if (instance == null) {
            instance = new RejeitarListSetupObj();
            instance.listaSolicitacaoID = new HashSet();
            instance.listaEventoSolicitacaoID = new HashSet();
        }
        return instance;
    }

    /**
     * The looping sound is stopped on every call, including a repeated rejection of an ID that is
     * already recorded.
     */
    public void addSolicitacaoID(Context ctx, String solicitacaoID) {
        ManagerUtil.eliminarLoopSom();
        // Registra a rejeição. O false informa se já tinha (nesse caso não fará o registro do rejeitar via serviço)
        if (instance.listaSolicitacaoID.add(solicitacaoID)) {
            registrarRejeicao(ctx, solicitacaoID);
        }
    }

    public boolean isSolicitacaoIDRejected(String solicitacaoID) {
        return instance.listaSolicitacaoID.contains(solicitacaoID);
    }

    /**
     * Only records the ID: the Context is not used and no request goes to the server.
     */
    public void addEventoSolicitacaoID(Context ctx, String solicitacaoID) {
        instance.listaEventoSolicitacaoID.add(solicitacaoID);
    }

    public boolean isEventoSolicitacaoIDRejected(String solicitacaoID) {
        return instance.listaEventoSolicitacaoID.contains(solicitacaoID);
    }

    /**
     * Builds the rejection payload from the request ID and the driver ID read through
     * TaxiSetupObj.carregar, then hands it to RejeitarCorridaService. The callback is empty, so
     * any error message is dropped, and the ID stays in the set even if sending fails.
     */
    private void registrarRejeicao(Context context, String solicitacaoID) {
        RejeitarCorridaService serv = new RejeitarCorridaService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable dadosRetorno) {
            }
        });

        // Monta o objeto para rejeitar ...
        TaxiSetupObj taxi = TaxiSetupObj.carregar(context);
        RejeitarCorridaObj rejeicao = new RejeitarCorridaObj();
        rejeicao.setId(solicitacaoID);
        rejeicao.setTaxista_id(taxi.getTaxistaID());
        serv.enviar(rejeicao);
    }
}
