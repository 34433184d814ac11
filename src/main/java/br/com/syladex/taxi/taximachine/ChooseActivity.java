/*
 * Entry screen that makes sure the device has a push token before moving on. When online it loads
 * the flag settings and sounds, and logs the driver out if the saved config predates version 202.
 * It then checks Play Services and reads the token from the saved config or from Firebase. With a
 * token it saves it together with the app version and opens SplashActivity. Without one it shows a
 * waiting dialog until notificationCallback, registered while the screen is resumed, delivers the
 * instance id and triggers a retry.
 */
package br.com.syladex.taxi.taximachine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import br.com.syladex.taxi.taximachine.obj.GCM.IInstanceIdReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;
import br.com.syladex.taxi.taximachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.io.Serializable;
import java.util.Date;

public class ChooseActivity extends Activity implements IInstanceIdReceiver {

    /**
     * Saved config versions below this value come from builds before Firebase and force a new
     * login.
     */
    private static final int TXM_VERSION_FIREBASE = 202;
	/**
	 * Request code for the Play Services error dialog, matched in onActivityResult.
	 */
	private static final int PLAY_SERVICES_RETURN = 5;
	MessageController mc;
	private Intent it;
	private ProgressDialog pdGCM;
	/**
	 * Created only on the online path of onCreate; it posts the retry from notificationCallback.
	 */
	private Handler h;
	private final int DELAY_BETWEEN_CHECK_GCM = 2*1000;
	private int contadorGCM = 3;
	private boolean isRunning = false;
    private ConfiguracaoObj conf;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Crashlytics is started first so later failures can be reported through logException.
        Fabric.with(this, new Crashlytics());

        mc = MessageController.getInstance(this);

		setContentView(R.layout.choose);

        // When offline, no config is loaded and h stays null; the activity ends once the message
        // is confirmed.
        if (!ManagerUtil.isDeviceOnline(this)) {
            Util.showMessageAviso(this, R.string.deviceNotOnline, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    ChooseActivity.this.finish();
                }
            });
        }
        else {
            // Inicializa as configuracoes da bandeira
            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);

            // Prepara e inicializa os sons para o taximetro
            ManagerUtil.prepareFXSound(this);

            // Objeto de registro do servidor
            conf = ConfiguracaoObj.carregar(this);

            // Registros de versoes anteriores ao Firebase exigem novo login
            if (conf.getVersion() < TXM_VERSION_FIREBASE) {
                // Logout do taxista
                TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
                taxiObj.setLogado(false);
                taxiObj.salvar(this);
            }

            h = new Handler();

            inicializarPushService();
        }

	}

	/**
	 * Opens SplashActivity only when the saved registration is marked ok and its version equals
	 * the installed version code; otherwise it runs the registration again. inicializarPushService
	 * saves both values just before calling it, so that path normally proceeds.
	 */
	private void inicializarView() {
        it = new Intent(ChooseActivity.this, SplashActivity.class);

        // Só segue com o processo caso o gcm esteja ok
        boolean gcmOk = conf.getRegistroServidor().isGCMRegistroServidorOk()
                && getAppVersion(ChooseActivity.this)==conf.getVersion();
        if (gcmOk) {
            startActivity(it);
            finish();
        }
        else {
            inicializarPushService();
        }

    }
	
	
	@Override
	public void onResume() {
			super.onResume();

			// Registra esta activity para receber o token do Firebase
            mc.addClientReceiver(this);		    
		
	}
	
	
	
	@Override
	public void onPause() {
			super.onPause();

			// Dismissed on pause so the dialog does not outlive the visible screen;
			// mostrarProgresso shows a new one if the token is still missing.
			if (pdGCM!=null && pdGCM.isShowing()) {
				pdGCM.dismiss();
				pdGCM = null;
			}
			
		    // Paired with addClientReceiver in onResume, so token callbacks only arrive while the
		    // screen is in front.
		    mc.removeClientReceiver(this);
		
	}

	
	/**
	 * RESULT_OK from the Play Services dialog retries the registration; any other result, or any
	 * other request code, finishes the activity.
	 */
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        if (requestCode == PLAY_SERVICES_RETURN) {
            if (resultCode == Activity.RESULT_OK) {
                // Play Services disponivel, tenta novamente o registro
                inicializarPushService();
            } else {
                finish();
            }
        }
        else {
            finish();
        }
    }	

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     *
     * @return true se o aparelho tiver Play Services, false contrário.
     *
     * @throws UnsupportedOperationException se o dispositivo não tiver Play Services Instalado.
     */
    private boolean checkPlayServices() throws UnsupportedOperationException {
        // Three outcomes: true on SUCCESS; false after showing the error dialog for a recoverable
        // code, with the answer coming back through onActivityResult; otherwise an
        // UnsupportedOperationException, caught by inicializarPushService.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RETURN).show();
            } else {
                throw new UnsupportedOperationException();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the registration state either way. An empty token clears the stored token, marks it
     * not ok, stamps the attempt time and shows the waiting dialog. A present token is stored with
     * the current app version and the flow continues. It returns without action while a Play
     * Services dialog is pending.
     */
    private void inicializarPushService() {
        try {
            if (checkPlayServices()) {
                // Consegue o registro do push do dipositivo
                String regid = getFcmToken(this);

                if (Util.ehVazio(regid)) {
                    // Marca o registro como pendente
                    conf.getRegistroServidor().setGCMRegistroServidorOk(false);
                    conf.getRegistroServidor().setToken(null);
                    conf.getRegistroServidor().setUltimaTentativa(new Date());
                    conf.salvar(this);

                    // informa ao usuario que esta se comunicando com o servidor de GCM
                    mostrarProgresso();
                } else {
                    // Salva o registro do gcm em preference
                    conf.getRegistroServidor().setToken(regid);
                    conf.getRegistroServidor().setGCMRegistroServidorOk(true);
                    conf.getRegistroServidor().setUltimaTentativa(new Date());
                    conf.setVersion(getAppVersion(this));
                    conf.salvar(this);

                    inicializarView();
                }
            }
        }
        catch(UnsupportedOperationException e) {
            Util.showAbortMessage(this, R.string.gcm_not_supported, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    finish();
                }
            });
        }
        catch (Exception e) {
            Crashlytics.logException(e);

            // Marca o registro como falho
            conf.getRegistroServidor().setUltimaTentativa(new Date());
            conf.getRegistroServidor().setGCMRegistroServidorOk(false);
            conf.getRegistroServidor().setToken(null);
            conf.salvar(this);

            Util.showAbortMessage(this, e.getMessage(), new ICallback() {

                @Override
                public void callback(String msgErro, Serializable resposta) {
                    finish();
                }
            });
        }

    }

    private void mostrarProgresso() {
        // Shows at most one dialog at a time; it is indeterminate and cancelable.
        if (pdGCM == null || !pdGCM.isShowing()) {
            pdGCM = ProgressDialog.show(ChooseActivity.this, getResources()
                    .getString(R.string.aviso), getResources().
                    getString(R.string.aguardeRegistroGCM), true, true);
        }
    }

    /**
     * Uses the token already saved in the config and asks Firebase only when that one is empty by
     * Util.ehVazio, so a saved token is reused without being checked against Firebase.
     */
    private String getFcmToken(Context context) {
        String registrationId = conf.getRegistroServidor().getToken();
        if (Util.ehVazio(registrationId)) {
            registrationId = FirebaseInstanceId.getInstance().getToken();
        }

        return registrationId;

    }
    /**
     * Installed versionCode, compared with and stored as the config version.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
	public void notificationCallback(Object obj) {
		if (obj instanceof FirebaseInstanceId) {
			FirebaseInstanceId instanceID = (FirebaseInstanceId) obj;
			instanceID.getId();

            // Obtem o registration id
            String registrationId = instanceID.getToken();

            long ultimoToken = instanceID.getCreationTime();

            // Salva o registro do gcm em preference
            conf.getRegistroServidor().setToken(registrationId);
            conf.getRegistroServidor().setGCMRegistroServidorOk(true);
            // The attempt time is the token's creation time in milliseconds, not the current time.
            conf.getRegistroServidor().setUltimaTentativa(new Date(ultimoToken));
            conf.setVersion(getAppVersion(this));
            conf.salvar(this);

			h.post(new Runnable() {
				
				@Override
				public void run() {
					if (pdGCM != null && pdGCM.isShowing()) {
						pdGCM.dismiss();
						pdGCM = null;
					}
					
					inicializarPushService();									
	
				}
			});
		}
	}	

}
