/*
 * Filters incoming Firebase pushes and forwards accepted ones to MessageController on the main
 * thread. Expired pushes are dropped. Message pushes pass regardless of login state, support point
 * pushes need a logged-in driver, and any other push also needs an ID that is absent from both
 * reject lists. Message pushes are routed with the login state, the rest through the general
 * notification entry point.
 */
package br.com.syladex.taxi.taximachine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.syladex.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.syladex.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TxmFirebaseMessagingService extends FirebaseMessagingService {
    public static final int NOTIFICATION_ID = 1;
    /**
     * Shared reject list, refreshed from getInstance on each message; it holds the IDs that
     * derrotaAceite adds.
     */
    private RejeitarListSetupObj listaIdsRejeitados;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Log.d("FCMDBG", "From: " + from);


        final PushPayloadObj pobj = PushObjFactory.createPushObj(remoteMessage);
        final TaxiSetupObj obj = TaxiSetupObj.carregar(getApplicationContext());
        listaIdsRejeitados = RejeitarListSetupObj.getInstance();
        boolean ok = false;

        if (!PushObjFactory.pushIsExpired(pobj)) {
            // Message pushes are delivered whatever the login state. All other pushes are
            // delivered only when logged in.
            if (PushObjFactory.isTXMWAMessagePush(pobj)) {
                ok = true;
            }
            else {
                if (obj.getLogado()) {
                    if (PushObjFactory.isPontoApoioPush(pobj)) {
                        ok = true;
                    }
                    else {
                        // The same push ID is checked against both the request list and the event
                        // request list.
                        if (!listaIdsRejeitados.isSolicitacaoIDRejected(pobj.getId())
                                && !listaIdsRejeitados.isEventoSolicitacaoIDRejected(pobj.getId())) {
                            ok = true;
                        }
                    }

                }
            }
        }

        if (ok) {
            // The controller is called on the main looper, since this method runs off the UI
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post( new Runnable() {

                @Override
                public void run() {

                    // The push kind is checked again here to choose the controller entry point;
                    // the login state read earlier is passed along.
                    if (PushObjFactory.isTXMWAMessagePush(pobj)) {
                        MessageController.getInstance(getApplicationContext())
                                .notificationMessageFromGCMArrived(getApplicationContext(), pobj, obj.getLogado());
                    }
                    else {
                        MessageController.getInstance(getApplicationContext())
                                .notificationFromGCMArrived(getApplicationContext(), pobj);
                    }
                }
            });
        }

    }
}
