package br.com.syladex.taxi.taximachine.obj.GCM;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import br.com.syladex.taxi.taximachine.obj.GCM.Polling.ServiceExecutor;
import br.com.syladex.taxi.taximachine.util.Util;
import br.com.syladex.taxi.taximachine.util.location.LocationGooglePlayRetriever;

/**
 * The polling service the app starts and binds: every TIME_SLICE it runs each request that is due
 * or was hit, until it is stopped. It also starts the location retrieval the position poll sends.
 */
public class ControlPollingService extends PollingService {

    private final IBinder binder = new ControlePollingBinder();

    public class ControlePollingBinder extends Binder {
        public ControlPollingService getService() {
            return ControlPollingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocationGooglePlayRetriever.getInstance(this).startRetrieval();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void run() {
        if (serviceArray == null) {
            popularServicos();
        }
        while (!stop) {
            long agora = System.currentTimeMillis();
            for (ServiceExecutor executor : serviceArray) {
                try {
                    executor.executarSeDevido(agora);
                } catch (Exception e) {
                    Util.dlog("Polling " + e);
                }
            }
            try {
                Thread.sleep(TIME_SLICE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
