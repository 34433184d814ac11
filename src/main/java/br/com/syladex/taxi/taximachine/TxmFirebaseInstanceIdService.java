/*
 * Handles Firebase instance ID token refreshes by caching the FirebaseInstanceId in a static field
 * and passing it to MessageController.
 */
package br.com.syladex.taxi.taximachine;

import android.util.Log;

import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TxmFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Null until onTokenRefresh has run in this process.
     */
    private static FirebaseInstanceId  instanceId;

    public static FirebaseInstanceId getInstanceId() {
        return instanceId;
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token arrived, never its value.
        Log.d("FCMDBG", "Refreshed token: " + (refreshedToken != null ? "received" : "null"));

        instanceId = FirebaseInstanceId.getInstance();

        MessageController mc = MessageController.getInstance(this);
        mc.instanceIdFromFCMArrived(instanceId);
    }

}
