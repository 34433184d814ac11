package br.com.syladex.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start-up (DESIGN.md job 1): network, Play services and the push token, then SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

    private Context app;

    @Before
    public void iniciar() throws Exception {
        TesteApp.limparSingletons();
        app = RuntimeEnvironment.getApplication();
        // Firebase has issued no token yet on this install.
        java.lang.reflect.Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(FirebaseInstanceId.getInstance(), null);
    }

    private void instalarPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** The stored registration, read again from the preferences. */
    private ConfiguracaoObj.RegistroServidor registro() throws Exception {
        TesteApp.limparSingletons();
        return ConfiguracaoObj.carregar(app).getRegistroServidor();
    }

    private void emitirToken() {
        Robolectric.buildService(TxmFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    @Test
    public void comRedePlayServicesEToken() throws Exception {
        instalarPlayServices();
        emitirToken();
        Activity tela = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registro().getToken());
        assertEquals(203, ConfiguracaoObj.carregar(app).getVersion());
        assertTrue(tela.isFinishing());
        assertEquals(SplashActivity.class.getName(), TesteApp.ultimaTela());

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginTaxistaActivity.class.getName(), TesteApp.ultimaTela());
        TaxiSetupObj.carregar(app).setLogado(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainTaxistaActivity.class.getName(), TesteApp.ultimaTela());
    }

    @Test
    public void semRedeOuSemPlayServices() throws Exception {
        emitirToken();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity tela = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        assertEquals(app.getString(R.string.deviceNotOnline), TesteApp.mensagem());
        TesteApp.confirmar();
        assertTrue(tela.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(rede);

        // Without Play services: its dialog; "Get" asks for them, and the answer retries or ends.
        for (int resultado : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            tela = Robolectric.buildActivity(ChooseActivity.class).setup().get();
            TesteApp.confirmar();
            Intent pedido = shadowOf(tela).getNextStartedActivity();
            assertEquals("market://details?id=com.google.android.gms", pedido.getDataString());
            instalarPlayServices();
            shadowOf(tela).receiveResult(pedido, resultado, null);
            assertTrue(tela.isFinishing());
            assertEquals(resultado == Activity.RESULT_OK ? SplashActivity.class.getName() : null, TesteApp.ultimaTela());
            shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        }
    }

    @Test
    public void tokenQueChegaDepois() throws Exception {
        instalarPlayServices();
        Activity tela = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ConfiguracaoObj.carregar(app).getRegistroServidor().isGCMRegistroServidorOk());
        assertEquals(null, FirebaseInstanceId.getInstance().getToken());

        emitirToken();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registro().getToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tela.isFinishing());
        assertEquals(SplashActivity.class.getName(), TesteApp.ultimaTela());
    }
}
