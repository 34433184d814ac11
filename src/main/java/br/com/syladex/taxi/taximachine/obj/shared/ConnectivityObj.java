/*
 * Keeps one process-wide receiver for connectivity changes and forwards each change to the last
 * activity passed to getInstance. The receiver is registered once per application context. The
 * activity is held weakly, so once collected it is skipped. A change is delivered only when that
 * activity implements INetworkStatusChangeReceiver and is not finishing.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import br.com.syladex.taxi.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;

import java.lang.ref.WeakReference;

/**
 * Watches connectivity (one receiver on the application context) and tells the activity that
 * asked last through networkStatusChangeCallback.
 */
public class ConnectivityObj extends BroadcastReceiver {

    private static ConnectivityObj instance;
    private WeakReference<Activity> atividade;
    private Context aplicacao;

    private ConnectivityObj() { }

    /**
     * The activity must be an INetworkStatusChangeReceiver. With notificarAgora it is told the
     * current state at once.
     */
    public static ConnectivityObj getInstance(Activity activity, boolean notificarAgora) {
        if (instance == null) {
            instance = new ConnectivityObj();
        }
        Context app = activity.getApplicationContext();
        // Compared by reference, so repeat calls with the same application register nothing more,
        // and one broadcast gives one callback.
        if (instance.aplicacao != app) {
            instance.aplicacao = app;
            app.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Each call replaces the target, so an earlier activity stops receiving changes.
        instance.atividade = new WeakReference<>(activity);
        if (notificarAgora) {
            instance.notificar(activity);
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's context, not the activity, is used for the online check.
        notificar(context);
    }

    private void notificar(Context ctx) {
        Activity a = atividade == null ? null : atividade.get();
        // Activities that don't implement the interface are skipped without any error.
        if (a instanceof INetworkStatusChangeReceiver && !a.isFinishing()) {
            ((INetworkStatusChangeReceiver) a).networkStatusChangeCallback(ManagerUtil.isDeviceOnline(ctx));
        }
    }
}
