/*
 * Exercises the driver's login screen and the ride offers on the main screen against a local
 * ServidorCentral on port 8089. TesteApp helpers log in, create rides, poll for them, and read the
 * latest message or screen. Login is tried with an empty password, a wrong one and the right one.
 * In ofertasDeCorrida, one main screen meets three outcomes in turn: an offer rejected, one lost
 * to a driver whose accept aceitar sends straight to the central, and one won after a wait.
 */
package br.com.syladex.taxi.taximachine.taxista;

import static br.com.syladex.taxi.taximachine.TesteApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.obj.GCM.PollingService;
import br.com.syladex.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.AceitarCorridaService;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import central.ServidorCentral;

/** Login and ride offers on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TelasTaxistaTest {

    private ServidorCentral servidor;
    private Context app;

    @Before
    public void iniciar() throws Exception {
        limparSingletons();
        servidor = ServidorCentral.iniciar(8089);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /** A driver's accept sent straight to the central. */
    private void aceitar(String taxista, String corrida) throws Exception {
        // Builds an accept that skips the screen, so driver 2 can take a ride at the central
        // before joao clicks.
        AceitarCorridaObj obj = new AceitarCorridaObj();
        obj.setSolicitacao_id(corrida);
        obj.setTaxista_id(taxista);
        obj.setVersao(203);
        pedir(c -> new AceitarCorridaService(app, c), obj);
    }

    @Test
    public void login() throws Exception {
        // Topics are cleared first, so the check at the end proves this login subscribed to the
        // flag's topic.
        FirebaseMessaging.getInstance().getTopics().clear();
        LoginTaxistaActivity tela = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        EditText senha = tela.findViewById(R.id.edtSenha);
        ((EditText) tela.findViewById(R.id.edtLogin)).setText("joao");
        View entrar = tela.findViewById(R.id.btnEntrar);
        // Login is filled but the password is empty: the screen refuses locally, and no
        // ProgressDialog appears.
        entrar.performClick();
        assertEquals(tela.getString(R.string.informeLoginSenha), mensagem());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        senha.setText("errada");
        entrar.performClick();
        // The wrong-password message comes from the central, so it is awaited.
        esperar(() -> "Login ou senha inválidos.".equals(mensagem()));

        senha.setText("1234");
        entrar.performClick();
        esperar(tela::isFinishing);
        limparSingletons();
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        assertTrue(taxi.getLogado() && taxi.isLivre());
        assertEquals("1 10 Spin ABC1D23", taxi.getTaxistaID() + " " + taxi.getBandeira_id() + " " + taxi.getModelo() + " " + taxi.getPlaca());
        // The topic is bandeira_ plus the flag id; joao's flag is 10, giving bandeira_10.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("bandeira_10"));
        assertEquals("MainTaxistaActivity", ultimaTela());
    }

    @Test
    public void ofertasDeCorrida() throws Exception {
        // Kept so the end of the test can check that the driver's status was requested.
        PollingService polling = pollingLigado();
        logar("joao", "1234");
        // Set up and then paused, so the screen is in the background when the ride arrives.
        ActivityController<MainTaxistaActivity> tela = Robolectric.buildActivity(MainTaxistaActivity.class).setup().pause();
        MainTaxistaActivity main = tela.get();
        View oferta = main.findViewById(R.id.layOferta);
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        // Called to drop the screen already recorded, so the next wait sees only a screen the poll
        // brings forward.
        ultimaTela();

        // In the background the poll brings the main screen forward, and it shows the ride.
        novaCorrida(servidor);
        consultarCorridas();
        esperar(() -> "MainTaxistaActivity".equals(ultimaTela()));
        tela.resume();
        assertEquals(View.VISIBLE, oferta.getVisibility());
        assertEquals("Rua XV de Novembro, 100 - Centro", ((TextView) main.findViewById(R.id.txtOfertaEndereco)).getText().toString());

        // Rejected: hidden, and the central lists it no more for this driver.
        main.findViewById(R.id.btnRejeitar).performClick();
        assertEquals(View.GONE, oferta.getVisibility());
        CorridasDisponiveisObj lista = new CorridasDisponiveisObj();
        lista.setTaxista_id("1");
        // Asked again until the list comes back empty, since the rejection reaches the central
        // asynchronously.
        esperar(() -> TesteApp.<CorridasDisponiveisObj>pedir(c -> new CorridasDisponiveisService(app, c), lista)
                .getResponse().getDisponiveis().length == 0);

        // Maria accepted first: DERROTA, the id kept as lost, free again.
        String perdida = novaCorrida(servidor);
        consultarCorridas();
        esperar(() -> oferta.getVisibility() == View.VISIBLE);
        aceitar("2", perdida);
        main.findViewById(R.id.btnAceitar).performClick();
        esperar(() -> "A corrida não está mais disponível: outro taxista a aceitou.".equals(mensagem()));
        // The lost ride is kept as a rejected event id, and joao stays free.
        assertTrue(RejeitarListSetupObj.getInstance().isEventoSolicitacaoIDRejected(perdida));
        assertTrue(taxi.isLivre());
        confirmar();

        // ESPERA: the countdown, then the same ride asked for again; VITORIA opens the details.
        String ganha = novaCorrida(servidor, "tempo_espera", 2);
        consultarCorridas();
        esperar(() -> oferta.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnAceitar).performClick();
        esperar(() -> main.getString(R.string.selecao_taxista).equals(mensagem()));
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        esperar(() -> "DetalhesCorridaActivity".equals(ultimaTela()));
        assertTrue(taxi.isOcupado());
        assertEquals(ganha, SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
        // the driver's status is asked for at once
        assertTrue(pedido(polling, 3));
    }

    @Test
    public void aceiteDeVersaoAntigaPedeAtualizacao() throws Exception {
        logar("joao", "1234");
        MainTaxistaActivity main = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        ultimaTela();
        // an older build of the app: the central answers the accept with a "versao" error
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 199;
        novaCorrida(servidor);
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layOferta).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnAceitar).performClick();
        esperar(() -> "Esta versão do aplicativo não é mais aceita. Atualize-o para continuar.".equals(mensagem()));
        confirmar();
        // Confirming must open the store page for this package and finish the main screen.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }
}
