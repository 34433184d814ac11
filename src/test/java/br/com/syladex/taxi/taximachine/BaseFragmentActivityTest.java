package br.com.syladex.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;

import br.com.syladex.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.syladex.taxi.taximachine.obj.json.StatusTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.StatusTaxistaService;
import br.com.syladex.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import central.ServidorCentral;

/**
 * What the base screens do on the main screen: the status toggle (DESIGN.md job 3), the forced
 * logout (job 9), the banners and the login check on resume (job 10).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    private ServidorCentral servidor;
    private Context app;
    private ActivityController<MainTaxistaActivity> tela;
    private MainTaxistaActivity main;

    @Before
    public void iniciar() throws Exception {
        TesteApp.limparSingletons();
        servidor = ServidorCentral.iniciar(8089);
        app = RuntimeEnvironment.getApplication();
        TesteApp.logar("joao", "1234");
        tela = Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        main = tela.get();
        TesteApp.ultimaTela();
    }

    @After
    public void parar() {
        servidor.parar();
    }

    @Test
    public void statusDoTaxi() throws Exception {
        CompoundButton tb = main.findViewById(R.id.tbStatusTaxi);
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        tb.performClick();
        assertTrue(main.confirmandoMudancaStatus);
        TesteApp.esperar(() -> !main.confirmandoMudancaStatus);
        assertTrue(tb.isChecked() && taxi.isOcupado());

        // The central logged the driver out: free is refused, the toggle goes back, the reason shows.
        servidor.deslogarTaxista("1", null);
        tb.performClick();
        assertFalse(tb.isChecked());
        TesteApp.esperar(() -> !main.confirmandoMudancaStatus);
        assertTrue(tb.isChecked() && taxi.isOcupado());
        assertEquals("Taxista não está logado na central.", TesteApp.mensagem());
    }

    @Test
    public void logoutForcado() throws Exception {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FactoryPollingService.FORCE_LOGOUT_ACTION)
                .putExtra("message", "Sessão encerrada pela central."));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("SHARED_PREFS", 0).getBoolean("TaxiSetupObj_logado", true));
        assertEquals("Sessão encerrada pela central.", TesteApp.mensagem());

        TesteApp.confirmar();
        StatusTaxistaObj status = new StatusTaxistaObj();
        status.setTaxista_id("1");
        TesteApp.esperar(() -> !TesteApp.<StatusTaxistaObj>pedir(c -> new StatusTaxistaService(app, c), status).getResponse().getLogado());
        assertNull(TesteApp.ultimaTela());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginTaxistaActivity.class.getName(), TesteApp.ultimaTela());
    }

    @Test
    public void avisosEConferenciaDoLogin() throws Exception {
        View semRede = main.findViewById(R.id.incHeaderNoNet), semGps = main.findViewById(R.id.incHeaderNoGPS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        for (boolean ligado : new boolean[]{false, true}) {
            shadowOf(cm).setActiveNetworkInfo(ligado ? rede : null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
            shadowOf(Looper.getMainLooper()).idle();
            int esperado = ligado ? View.GONE : View.VISIBLE;
            assertEquals(esperado, semRede.getVisibility());
            assertEquals(esperado, semGps.getVisibility());
        }

        tela.pause();
        TaxiSetupObj.carregar(app).setLogado(false);
        tela.resume();
        assertTrue(main.isFinishing());
        assertEquals(LoginTaxistaActivity.class.getName(), TesteApp.ultimaTela());
    }
}
