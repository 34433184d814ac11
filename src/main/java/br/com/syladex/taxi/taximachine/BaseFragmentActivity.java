/*
 * Base for the logged-in driver screens. On each resume it registers two local broadcast
 * receivers, one for forced logout and one for the active-driver refresh, plus a system receiver
 * for location provider changes. It then reloads the saved setup and either exits the app when the
 * driver is not logged in, or loads the flag settings, the meter sounds, the mock-location check
 * and the no-GPS banner. onPause unregisters all three receivers, so each resume must be matched
 * by a pause. A forced-logout broadcast saves the logged-out state, stops services and shows a
 * message, then runs logoutTaxista, which notifies the server and exits after a delay.
 */
package br.com.syladex.taxi.taximachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import br.com.syladex.taxi.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.json.LogoutTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConnectivityObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.LogoutTaxistaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.syladex.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;
import br.com.syladex.taxi.taximachine.util.Util;
import br.com.syladex.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

	/**
	 * Setup reloaded from storage on every resume; the logout paths write logado=false back
	 * through it, so they need onResume to have run first.
	 */
	protected TaxiSetupObj taxiObj;
    protected MessageController mc;
    private View layNoNet;
    private View layNoGps;
    protected ConnectivityObj connObj;
    /**
     * Set in onResume from the saved login flag; when true it also forces isPaused and ends the
     * activity.
     */
    protected boolean loggedOut = false;
    /**
     * True between onPause and onResume, and also set at once when onResume finds the driver
     * logged out.
     */
    protected boolean isPaused = false;

    /**
     * Posts logout and restart work to the activity's thread; onCreate builds it on the creating
     * thread and onStart only fills it on the main looper if it is still null.
     */
    protected Handler handler = null;

    /**
     * These filters are static and built lazily on the first resume, then shared by every instance
     * of every subclass.
     */
    private static IntentFilter forceLogoutFilter = null;
    private static IntentFilter taxistasAtivosFilter = null;
    private static IntentFilter providersChangedFilter = null;

    protected LogoutTaxistaService logoutService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (handler==null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        if (forceLogoutFilter == null) {
            forceLogoutFilter = new IntentFilter("br.com.syladex.taxi.taximachine.FORCE_LOGOUT_BROADCAST_ACTION");
        }
        if (taxistasAtivosFilter == null) {
            taxistasAtivosFilter = new IntentFilter("br.com.syladex.taxi.taximachine.TAXISTAS_ATIVOS_BROADCAST_ACTION");
        }
        if (providersChangedFilter == null) {
            providersChangedFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        }

        // The two local receivers only see broadcasts sent through LocalBroadcastManager inside
        // this app; the provider-change receiver is registered with the system because that action
        // comes from the platform. All three are unregistered in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mForcedLogoutReceiver, forceLogoutFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTaxistasAtivosReceiver, taxistasAtivosFilter);
        registerReceiver(mGPSReceiver, providersChangedFilter);

        mc = MessageController.getInstance(this);

        // Reloaded on every resume so a logout saved while this screen was in the background is
        // seen here.
        taxiObj = TaxiSetupObj.carregar(this);
        loggedOut = !taxiObj.getLogado();
        // When logged out, the receivers registered above stay registered until the onPause that
        // finish leads to.
        if (loggedOut) {
        	isPaused = true;
        	mc.sairApp();
        	finish();
        }
        else {
        	connObj = ConnectivityObj.getInstance(this, true);

            // Inicializa as configuracoes da bandeira
            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);

            // Prepara e inicializa os sons para o taximetro
            ManagerUtil.prepareFXSound(this);

            // Verifica mock location (Fake GPS)
            verificarFakeGPS();

            // Atualiza o aviso de não possuir GPS ativado
            refreshHeaderNoGPS();

        }


    }

    /**
     * Shows the no-GPS banner when GPS is off and hides it when GPS is on; on screens without the
     * banner findViewById returns null and nothing changes.
     */
    private void refreshHeaderNoGPS() {
        boolean gpsOk = LocationGooglePlayRetriever.getInstance(this).isGPSEnabled(this);
        try {
            layNoGps = findViewById(R.id.incHeaderNoGPS);
            if (layNoGps != null) {
                if (gpsOk) {
                    layNoGps.setVisibility(View.GONE);
                }
                else {
                    layNoGps.setVisibility(View.VISIBLE);
                }

            }
        }
        catch(Exception e) {
            // Nao faz nada pois este layout pode nao existir em algumas telas
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mForcedLogoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaxistasAtivosReceiver);
        unregisterReceiver(mGPSReceiver);
    }


    /**
     * Reads the text to show from the "message" extra; if the extra is absent, the null is passed
     * to the abort dialog as it is.
     */
    private BroadcastReceiver mForcedLogoutReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            if (intent != null) {
                String message = intent.getStringExtra("message");
                Util.dlog("Local Broadcast recebido para for\u00e7ar logout");
                realizarLogoutForcado(message);
            }
        }
    };

    /**
     * Only forwards to atualizarTaxistasAtivos, which does nothing here unless a subclass
     * overrides it.
     */
    private BroadcastReceiver mTaxistasAtivosReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                Util.dlog("Local Broadcast recebido para atualizar taxistas ativos");
                // Invoca a thread que atualiza a lista de taxistas
                atualizarTaxistasAtivos();

            }
        }
    };

    /**
     * The receiver is registered only for the providers-changed action, so the action check
     * repeats the filter; a null action is ignored.
     */
    private BroadcastReceiver mGPSReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();

                if(action==null) return;

                // Means GPS changed
                if(action.equals("android.location.PROVIDERS_CHANGED")){
                    refreshHeaderNoGPS();
                }

            }
        }
    };

    /**
     * Empty hook run on the main thread when the active-drivers broadcast arrives; subclasses
     * override it to refresh their list.
     */
    protected void atualizarTaxistasAtivos() {

    }

    /**
     * The logged-out state is saved and messaging stopped before the dialog appears, so the driver
     * stays logged out even if the dialog is never confirmed; logoutTaxista runs only from the
     * dialog callback, posted to the handler.
     */
    private void realizarLogoutForcado(String message) {
        taxiObj.setLogado(false);
        taxiObj.salvar(this);
        mc.pararServicos();

        // Cancela todos os tipos de notificacao
        ManagerUtil.cancelAllNotification(this);

        Util.showAbortMessage(this, message, new ICallback(){
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logoutTaxista();
                    }
                });
            }
        });

    }

    /**
     * Finishes this screen, then on a later handler turn starts MainTaxistaActivity with
     * CLEAR_TOP, so an existing instance below is brought forward instead of a new one being
     * stacked.
     */
    protected void recontextualizarApp() {
        finish();
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Inicia a activity principal de acordo com o perfil
                boolean isMainTaxistaDisplayed = BaseFragmentActivity.this instanceof MainTaxistaActivity;
                Intent it = new Intent(BaseFragmentActivity.this, MainTaxistaActivity.class);
                // The extra is true when called from any screen other than MainTaxistaActivity and
                // false when called from it.
                it.putExtra("br.com.syladex.taximachine.MainTaxistaActivity", !isMainTaxistaDisplayed);
                // Static flag set before the start so the main activity can tell this launch is a
                // restart.
                MainTaxistaActivity.recontextualizacao = true;
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(it);

            }
        });

    }

    /**
     * Unsubscribes from the push topic named by the firebase_push_tag string followed by the flag
     * id. It then saves the logged-out state and sends the logout with the stored server token,
     * the login and the driver id. The exit runs 2000 ms later.
     */
    protected void logoutTaxista() {

        // Cancela o consumo da mensageria
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.firebase_push_tag) + taxiObj.getBandeira_id());

        taxiObj.setLogado(false);
        taxiObj.salvar(this);

        // The request is sent without waiting for a reply; the exit below is scheduled 2000 ms
        // later and does not depend on the request's result.
        logoutService = new LogoutTaxistaService(this, null);

        // Objeto de registro do servidor
        ConfiguracaoObj confObj = ConfiguracaoObj.carregar(this);

        // Jogo no objeto a ser enviado ao servidor os dados do taxista
        LogoutTaxistaObj obj = new LogoutTaxistaObj();
        obj.setUser_id(confObj.getRegistroServidor().getToken());
        obj.setLogin(taxiObj.getLogin());
        obj.setId(taxiObj.getTaxistaID());

        // Envia o logout do taxista
        logoutService.enviar(obj);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageController.getInstance(BaseFragmentActivity.this).sairApp();
                // Applies the slide-right animation to the exit that sairApp starts.
                BaseFragmentActivity.this.overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
            }
        }, 2000);
    }


    /**
     * Shows the no-network banner when offline and hides it when online. Screens without the
     * banner are skipped. Any exception, including unboxing a null isOnline, is swallowed and
     * leaves the banner as it was.
     */
    @Override
    public void networkStatusChangeCallback(Boolean isOnline) {
        try {
            layNoNet = findViewById(R.id.incHeaderNoNet);
            if (layNoNet != null) {
                if (isOnline) {
                    layNoNet.setVisibility(View.GONE);
                }
                else {
                    layNoNet.setVisibility(View.VISIBLE);
                }

            }
        }
        catch(Exception e) {
            // Nao faz nada pois este layout pode nao existir em algumas telas
        }
    }


    /**
     * Returns true when the app setting allows mock locations or none is detected. Below API 23 it
     * checks the device mock-location setting; from API 23 it asks the location retriever. On
     * detection it shows a warning whose callback opens the developer settings and ends the
     * process with System.exit(0), and it returns false at once.
     */
    private boolean verificarFakeGPS() {
        boolean fakeGPS = Util.getPermiteFakeGPS(this);
        if (!fakeGPS) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ManagerUtil.isMockLocationOn(this)) {
                // Verifica Fake GPS em devices abaixo da API 23
                Util.showMessageAviso(this, R.string.msgFakeGPS, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        System.exit(0);
                    }
                });
                return false;
            }
            else {
                // Verifica Fake GPS em devices a partir da API 23
                LocationGooglePlayRetriever locRet = LocationGooglePlayRetriever.getInstance(this);
                // Below API 23 this is reached only when mock location is off, and it returns
                // true; from API 23 the result depends on isMockLocationActive.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !locRet.isMockLocationActive()) {
                    return true;
                }
                else {
                    Util.showMessageAviso(this, R.string.msgMockLocation, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            System.exit(0);
                        }
                    });
                    return false;
                }
            }
        }
        return true;
    }
}
