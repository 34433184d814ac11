/*
 * Runs start-up and the main screen under Robolectric against the central's server on port 8089.
 * Each test resets singletons, installs the Play services package and sets Firebase's token to
 * null through reflection, so a token exists only once a test sends the instance-id event. Tests
 * drive the screens through Robolectric controllers. They read the outcome from the TesteApp
 * helpers (next screen name, dialog text, waits), from the stored registration and preferences,
 * and from view state.
 */
package br.com.syladex.taxi.taximachine;

import static br.com.syladex.taxi.taximachine.TesteApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.syladex.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.syladex.taxi.taximachine.obj.json.StatusTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.StatusTaxistaService;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import central.ServidorCentral;

/**
 * Start-up (ChooseActivity, SplashActivity), and the base screens' parts on the main screen:
 * status toggle, forced logout and active drivers, banners and login check.
 */
@RunWith(RobolectricTestRunner.class)
public class TelasBaseTest {

    private ServidorCentral servidor;
    private Context app;
    private ConnectivityManager cm;
    /**
     * Set by principal, so tests can pause and resume the main screen.
     */
    private ActivityController<MainTaxistaActivity> tela;

    @Before
    public void iniciar() throws Exception {
        limparSingletons();
        servidor = ServidorCentral.iniciar(8089);
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        playServices();
        // Firebase has issued no token on this install yet.
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(FirebaseInstanceId.getInstance(), null);
    }

    @After
    public void parar() {
        servidor.parar();
    }

    /**
     * Registers the Play services package with the package manager; start-up checks for it.
     */
    private void playServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /**
     * Sends the instance-id event to the app's service, as when Firebase issues a token.
     */
    private void emitirToken() {
        Robolectric.buildService(TxmFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    /** The stored registration, read again from the preferences. */
    private ConfiguracaoObj.RegistroServidor registro() throws Exception {
        limparSingletons();
        return ConfiguracaoObj.carregar(app).getRegistroServidor();
    }

    private MainTaxistaActivity principal() throws Exception {
        // Logs in the driver the central knows, then opens the main screen fully set up; the
        // screen name read right after is ignored.
        logar("joao", "1234");
        tela = Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        ultimaTela();
        return tela.get();
    }

    @Test
    public void inicioComRedePlayServicesEToken() throws Exception {
        // Starts at version 201 with a login. After ChooseActivity the version is 203, the
        // registration holds Firebase's current token, the login is gone and SplashActivity
        // follows.
        emitirToken();
        // logged in under a registration from before Firebase: the login is dropped for good
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        taxi.setLogado(true);
        taxi.salvar(app);
        ConfiguracaoObj conf = ConfiguracaoObj.carregar(app);
        conf.setVersion(201);
        conf.salvar(app);
        Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registro().getToken());
        assertEquals(203, ConfiguracaoObj.carregar(app).getVersion());
        assertFalse(TaxiSetupObj.carregar(app).getLogado());
        assertTrue(choose.isFinishing());
        assertEquals("SplashActivity", ultimaTela());

        // Splash sends a logged-out driver to the login screen and a logged-in one to the main
        // screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("LoginTaxistaActivity", ultimaTela());
        TaxiSetupObj.carregar(app).setLogado(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("MainTaxistaActivity", ultimaTela());
    }

    @Test
    public void inicioSemRedeOuSemPlayServices() throws Exception {
        emitirToken();
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // With no active network, ChooseActivity shows the offline message and finishes once it is
        // confirmed.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        assertEquals(app.getString(R.string.deviceNotOnline), mensagem());
        confirmar();
        assertTrue(choose.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(rede);

        // Play services missing: "Get" asks for them; RESULT_OK retries, another result ends.
        for (int resultado : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // The package is removed each round, so the confirmed dialog asks for Play services.
            // It is installed again before the result arrives; only RESULT_OK goes on to
            // SplashActivity, while RESULT_CANCELED leaves no next screen.
            shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
            choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
            confirmar();
            Intent pedido = shadowOf(choose).getNextStartedActivity();
            playServices();
            shadowOf(choose).receiveResult(pedido, resultado, null);
            assertTrue(choose.isFinishing());
            assertEquals(resultado == Activity.RESULT_OK ? "SplashActivity" : null, ultimaTela());
        }
    }

    @Test
    public void inicioComTokenQueChegaDepois() throws Exception {
        Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // Without a token, ChooseActivity waits behind a progress dialog. Once the main looper
        // runs, the late event saves the token, hides the dialog and moves on.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        emitirToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registro().getToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(choose.isFinishing());
        assertEquals("SplashActivity", ultimaTela());
    }

    @Test
    public void statusDoTaxi() throws Exception {
        MainTaxistaActivity main = principal();
        CompoundButton tb = main.findViewById(R.id.tbStatusTaxi);
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        tb.performClick();
        // The click leaves the screen awaiting the central's answer; after it, the toggle is on
        // and the driver occupied.
        assertTrue(main.confirmandoMudancaStatus);
        esperar(() -> !main.confirmandoMudancaStatus);
        assertTrue(tb.isChecked() && taxi.isOcupado());

        // The central logged the driver out: free is refused, the toggle goes back.
        servidor.deslogarTaxista("1", null);
        // When the request is refused, the toggle drops at once and goes back on when the answer
        // comes, with the central's text as the message.
        tb.performClick();
        assertFalse(tb.isChecked());
        esperar(() -> !main.confirmandoMudancaStatus);
        assertTrue(tb.isChecked() && taxi.isOcupado());
        assertEquals("Taxista não está logado na central.", mensagem());

        // Offline nothing is sent and no answer awaited: the next resume shows the saved status.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tb.performClick();
        // Offline, the click leaves nothing pending.
        assertFalse(main.confirmandoMudancaStatus);
        shadowOf(cm).setActiveNetworkInfo(rede);
        tela.pause();
        // The status is saved as free while the screen is paused; on resume the toggle shows it as
        // off.
        taxi.setStatus(StatusTaxiEnum.LIVRE);
        tela.resume();
        assertFalse(tb.isChecked());
    }

    @Test
    public void logoutForcado() throws Exception {
        principal();
        // The forced-logout broadcast clears the stored login flag at once and shows the
        // broadcast's message.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(FactoryPollingService.FORCE_LOGOUT_ACTION).putExtra("message", "Sessão encerrada."));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("SHARED_PREFS", 0).getBoolean("TaxiSetupObj_logado", true));
        assertEquals("Sessão encerrada.", mensagem());

        confirmar();
        StatusTaxistaObj status = new StatusTaxistaObj();
        status.setTaxista_id("1");
        // After the confirmation, the test waits until the central's status call reports the
        // driver logged out. The login screen starts only after two more seconds of main-looper
        // time.
        esperar(() -> !TesteApp.<StatusTaxistaObj>pedir(c -> new StatusTaxistaService(app, c), status).getResponse().getLogado());
        assertNull(ultimaTela());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("LoginTaxistaActivity", ultimaTela());
    }

    @Test
    public void taxistasAtivosDoPolling() throws Exception {
        MainTaxistaActivity main = principal();
        TextView ativos = main.findViewById(R.id.txtTaxistasAtivos);
        // Runs the status polling as if it were due now; the active-driver count shown becomes 1.
        FactoryPollingService.getInstance().getServiceStatus(Robolectric.buildService(ControlPollingService.class).get())
                .executarSeDevido(System.currentTimeMillis());
        esperar(() -> main.getString(R.string.taxistas_ativos, "1").equals(ativos.getText().toString()));
    }

    @Test
    public void avisosEConferenciaDoLogin() throws Exception {
        MainTaxistaActivity main = principal();
        View semRede = main.findViewById(R.id.incHeaderNoNet), semGps = main.findViewById(R.id.incHeaderNoGPS);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // In the first round, with network and GPS off, both banners show; in the second, with
        // both on, they are hidden. Each change is announced by its system broadcast.
        for (boolean ligado : new boolean[]{false, true}) {
            shadowOf(cm).setActiveNetworkInfo(ligado ? rede : null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
            app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ligado ? View.GONE : View.VISIBLE, semRede.getVisibility());
            assertEquals(ligado ? View.GONE : View.VISIBLE, semGps.getVisibility());
        }

        tela.pause();
        // With the login flag cleared while paused, the screen finishes on resume and opens the
        // login screen.
        TaxiSetupObj.carregar(app).setLogado(false);
        tela.resume();
        assertTrue(main.isFinishing());
        assertEquals("LoginTaxistaActivity", ultimaTela());
    }
}
