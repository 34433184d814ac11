/*
 * Checks how setup objects persist. limparSingletons drops each static instance, so the next
 * carregar reads the saved preferences instead of reusing the object in memory. One test covers
 * password saving and the GPS flow. The other covers a status update that belongs to a different
 * ride.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.syladex.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupObjTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TesteApp.limparSingletons();
    }

    @Test
    public void senhaSoGuardadaQuandoPedidoEFluxoRelido() throws Exception {
        TaxiSetupObj t = TaxiSetupObj.carregar(ctx);
        t.setSenha("segredo");
        t.salvar(ctx);
        TesteApp.limparSingletons();
        t = TaxiSetupObj.carregar(ctx);
        // Without setSalvarSenha(true), the saved password reads back empty.
        assertEquals("", t.getSenha());
        t.setSenha("segredo");
        t.setSalvarSenha(true);
        t.salvar(ctx);
        TesteApp.limparSingletons();
        assertEquals("segredo", TaxiSetupObj.carregar(ctx).getSenha());

        GPSDataObj g = new GPSDataObj(-43.2, -22.9);
        g.addFluxo("[AC]");
        UltimaPosicaoSetupObj.carregar(ctx).salvarLocalizacao(ctx, g);
        // Reads from the stored preferences, so "[AC]" proves salvarLocalizacao wrote the flow and
        // not just kept it in memory.
        assertEquals("[AC]", UltimaPosicaoSetupObj.carregarForceSharedPrefs(ctx).getFluxo());
    }

    @Test
    public void statusDeOutraCorridaNaoMudaAGuardada() {
        SolicitacaoSetupObj s = SolicitacaoSetupObj.carregar(ctx);
        // Ride 10 is stored with status AC. The status update below is for ride 99, so AC must
        // remain.
        s.updateFromDetalhesCorrida(ctx, TesteApp.json(DetalhesCorridaJson.class, "{id:'10',status_solicitacao:'AC'}"));
        s.updateFromStatusCorrida(ctx, TesteApp.json(StatusCorridaTaxistaObj.class,
                "{success:true,response:{id:'99',statusSolicitacao_status:'C'}}"));
        assertEquals("AC", s.getSolicitacao().getStatusSolicitacao().getStatus());
    }
}
