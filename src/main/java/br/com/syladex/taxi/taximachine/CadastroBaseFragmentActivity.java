/*
 * Base for screens used before login. It tracks the paused state, fetches the connectivity
 * instance on every resume and toggles the no-network banner when the network status changes.
 * Unlike the logged-in base, it checks no login, registers no receivers and resets loggedOut to
 * false on each resume.
 */
package br.com.syladex.taxi.taximachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import br.com.syladex.taxi.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.syladex.taxi.taximachine.obj.shared.ConnectivityObj;

public abstract class CadastroBaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver{

    private View layNoNet;
    protected ConnectivityObj connObj;
    protected boolean loggedOut = false;
    protected boolean isPaused = false;

    /**
     * Rebuilt on every onStart and bound to the main looper, so it is null before the first start.
     */
    protected Handler h = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        h = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        loggedOut = false;
    	connObj = ConnectivityObj.getInstance(this, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Hides the banner when online and shows it when offline; screens without the banner are
     * skipped, and exceptions are swallowed.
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

}
