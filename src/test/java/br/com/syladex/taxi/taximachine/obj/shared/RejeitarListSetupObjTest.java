/*
 * Checks that a rejection is sent to the central once per ride id. After driver 1 rejects a ride,
 * it leaves his offers. When the same id is added again under driver 2, it is not resent, so
 * driver 2 still sees that ride, while a new id added then is rejected for him.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import static org.junit.Assert.*;

import android.content.Context;

import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import central.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class RejeitarListSetupObjTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ServidorCentral servidor = ServidorCentral.iniciar(8089);

    @After
    public void parar() {
        servidor.parar();
    }

    /**
     * Asks the central for the driver's available rides through the app's own service and reports
     * whether the given id is among them.
     */
    private boolean oferecida(String taxista, String id) throws Exception {
        CorridasDisponiveisObj obj = new CorridasDisponiveisObj();
        obj.setTaxista_id(taxista);
        Object[] r = {null};
        new CorridasDisponiveisService(ctx, (m, o) -> r[0] = o).enviar(obj);
        TesteApp.esperar(() -> r[0] != null);
        return Arrays.stream(((CorridasDisponiveisObj) r[0]).getResponse().getDisponiveis()).anyMatch(c -> c.getId().equals(id));
    }

    @Test
    public void rejeicaoEnviadaUmaVez() throws Exception {
        TesteApp.limparSingletons();
        String id = TesteApp.novaCorrida(servidor), id2 = TesteApp.novaCorrida(servidor);
        RejeitarListSetupObj rej = RejeitarListSetupObj.getInstance();
        TaxiSetupObj.carregar(ctx).setTaxistaID("1");
        rej.addSolicitacaoID(ctx, id);
        TesteApp.esperar(() -> !oferecida("1", id));
        assertTrue(rej.isSolicitacaoIDRejected(id));

        // a repeat, if sent, would reject it for maria
        TaxiSetupObj.carregar(ctx).setTaxistaID("2");
        rej.addSolicitacaoID(ctx, id);
        rej.addSolicitacaoID(ctx, id2);
        // Waiting for id2 to drop gives the requests time to arrive. Only then is id checked to
        // still be offered to driver 2.
        TesteApp.esperar(() -> !oferecida("2", id2));
        assertTrue(oferecida("2", id));
    }
}
