package br.com.syladex.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import central.ServidorCentral;

/**
 * The start command (README): the central's stand-in on this machine, then the app as a driver
 * starts it: the launcher screen, start-up, login with a driver the central knows, and the main
 * screen. Each screen reached is printed. Not part of the test run (its name is no *Test).
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        ServidorCentral servidor = ServidorCentral.iniciar(8089);
        try {
            // The device: Play services installed, and Firebase issuing the install's token.
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
            Robolectric.buildService(TxmFirebaseInstanceIdService.class,
                    new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

            Activity tela = abrir(ChooseActivity.class, null);
            tela = abrir(null, tela);
            tela = abrir(null, tela);

            ((EditText) tela.findViewById(R.id.edtLogin)).setText("joao");
            ((EditText) tela.findViewById(R.id.edtSenha)).setText("1234");
            tela.findViewById(R.id.btnEntrar).performClick();
            final Activity login = tela;
            TesteApp.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
            abrir(null, login);
        } finally {
            servidor.parar();
        }
    }

    /**
     * Opens the given screen, or the one the previous screen started, and prints it.
     */
    private static Activity abrir(Class<? extends Activity> classe, Activity anterior) throws Exception {
        Intent it = classe != null ? new Intent(RuntimeEnvironment.getApplication(), classe)
                : shadowOf(anterior).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> alvo = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        Activity tela = Robolectric.buildActivity(alvo, it).setup().get();
        System.out.println("Tela: " + alvo.getSimpleName() + (tela.isFinishing() ? " (segue adiante)" : ""));
        return tela;
    }
}
