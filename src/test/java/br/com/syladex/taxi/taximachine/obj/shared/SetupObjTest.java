package br.com.syladex.taxi.taximachine.obj.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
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
    public void configuracoesGuardadasSaoRelidas() throws Exception {
        TaxiSetupObj t = TaxiSetupObj.carregar(ctx);
        t.setLogado(true);
        t.setTaxistaID("7");
        t.setBandeira_id("3");
        t.setPlaca("ABC1D23");
        t.setSenha("segredo");
        t.setStatus(StatusTaxiEnum.OCUPADO);
        t.setStatusTaxista(StatusTaxistaEnum.ATIVO);
        t.salvar(ctx);
        TesteApp.limparSingletons();
        t = TaxiSetupObj.carregar(ctx);
        assertTrue(t.getLogado() && t.isOcupado());
        assertEquals("7|3|ABC1D23|", t.getTaxistaID() + "|" + t.getBandeira_id() + "|" + t.getPlaca() + "|" + t.getSenha());
        assertSame(StatusTaxistaEnum.ATIVO, t.getStatusTaxista());

        t.setSenha("segredo");
        t.setSalvarSenha(true);
        t.salvar(ctx);
        TesteApp.limparSingletons();
        assertEquals("segredo", TaxiSetupObj.carregar(ctx).getSenha());

        GPSDataObj g = new GPSDataObj(-43.2, -22.9);
        g.setAcuracia(12);
        g.setQuando(1000L);
        g.setMock(true);
        g.addFluxo("[AC]");
        UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj.carregar(ctx);
        u.salvarLocalizacao(ctx, g);
        u.setPontoApoio("Rodoviaria");
        u.salvarMensageriaPALogs(ctx);
        UltimaPosicaoSetupObj lida = UltimaPosicaoSetupObj.carregarForceSharedPrefs(ctx);
        assertNotSame(u, lida);
        assertEquals("-22.9|-43.2|12.0|1000|true|[AC]|Rodoviaria", lida.getLat() + "|" + lida.getLng() + "|"
                + lida.getAcuracia() + "|" + lida.getMomento() + "|" + lida.isMock() + "|" + lida.getFluxo() + "|" + lida.getPontoApoio());
    }

    @Test
    public void corridaGuardadaESeuStatus() throws Exception {
        DetalhesCorridaJson d = new DetalhesCorridaJson();
        d.setId("10");
        d.setStatus_solicitacao("AC");
        d.setNome("Maria");
        d.setLat(-22.9);
        d.setPerc_desconto(10);
        d.setTarifa_categoria(new DetalhesCorridaJson.TarifaJson());
        d.getTarifa_categoria().setValor_km(2.5);
        SolicitacaoSetupObj.carregar(ctx).updateFromDetalhesCorrida(ctx, d);
        TesteApp.limparSingletons();
        SolicitacaoSetupObj s = SolicitacaoSetupObj.carregar(ctx);
        assertEquals("10|AC|Maria|-22.9|10.0|2.5", s.getSolicitacaoID() + "|" + s.getSolicitacao().getStatusSolicitacao().getStatus()
                + "|" + s.getEndereco().getNome() + "|" + s.getEndereco().getLat() + "|" + s.getPerc_desconto()
                + "|" + s.getTarifaCategoria().getValor_km());

        StatusCorridaTaxistaObj st = new StatusCorridaTaxistaObj();
        st.setSuccess(true);
        st.setResponse(new StatusCorridaTaxistaObj.StatusCorridaJson());
        st.getResponse().setId("99");
        st.getResponse().setStatusSolicitacao_status("C");
        s.updateFromStatusCorrida(ctx, st);
        s.updateFromStatusCorrida(ctx, "outra coisa");
        assertEquals("AC", s.getSolicitacao().getStatusSolicitacao().getStatus());
        st.getResponse().setId("10");
        s.updateFromStatusCorrida(ctx, st);
        TesteApp.limparSingletons();
        assertEquals("C", SolicitacaoSetupObj.carregar(ctx).getSolicitacao().getStatusSolicitacao().getStatus());

        s = SolicitacaoSetupObj.carregar(ctx);
        s.apagar(ctx);
        TesteApp.limparSingletons();
        s = SolicitacaoSetupObj.carregar(ctx);
        assertEquals("null||false", s.getSolicitacaoID() + "|" + s.getEndereco().getNome() + "|" + s.getBandeira_chamada().isTaximetroVirtual());
    }
}
