/*
 * Feeds Firebase pushes, an instance-id event and boot broadcasts into the app under Robolectric,
 * with the central's server on port 8089. Each test then checks what changed: support-point data,
 * polling requests, notifications by id, receivers on the MessageController singleton, and started
 * screens, services and wake locks.
 */
package br.com.syladex.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.IInstanceIdReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.IPontoApoioReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.GCM.PollingService;
import br.com.syladex.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.syladex.taxi.taximachine.taxista.msgs.MensagensActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import central.ServidorCentral;

/** What reaches the app in the background: pushes, chat, a new push token, the boot. */
@RunWith(RobolectricTestRunner.class)
public class SegundoPlanoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<Object> recebidos = new ArrayList<>();
    private ServidorCentral servidor;
    private TaxiSetupObj taxi;
    private MessageController mc;

    @Before
    public void setUp() throws Exception {
        TesteApp.limparSingletons();
        servidor = ServidorCentral.iniciar(8089);
        taxi = TaxiSetupObj.carregar(app);
        mc = MessageController.getInstance(app);
    }

    @After
    public void tearDown() {
        // Stopped after every test, since each setUp starts a new one on the same port.
        servidor.parar();
    }

    /**
     * Arguments alternate key and value, e.g. push("pid", "16") gives the map {pid=16}; an odd
     * count fails on the missing value. The message goes straight to onMessageReceived of a
     * freshly created messaging service.
     */
    private void push(String... chaveValor) {
        Map<String, String> dados = new HashMap<>();
        for (int i = 0; i < chaveValor.length; i += 2) {
            dados.put(chaveValor[i], chaveValor[i + 1]);
        }
        Robolectric.buildService(TxmFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("central", dados));
        // Runs what the service posted to the main thread, so the assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Content text of the notification showing under this id, or null when there is none; the
     * tests read ride notices under 1 and chat under 2.
     */
    private String notificacao(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    @Test
    public void pushesDePontoDeApoioEDeCorridas() throws Exception {
        PollingService polling = TesteApp.pollingLigado();
        taxi.setLogado(true);
        mc.addClientReceiver((IPontoApoioReceiver) recebidos::add);
        // another screen leaving takes only itself off the receivers
        IChatReceiver outro = obj -> { };
        mc.addClientReceiver(outro);
        mc.removeClientReceiver(outro);
        // Loaded once before the pushes; the assertions expect the pushes' changes to show in this
        // same instance.
        UltimaPosicaoSetupObj up = UltimaPosicaoSetupObj.carregar(app);
        push("pid", "16", "pa", "Rodoviária", "pf", "3");
        assertEquals("Rodoviária", up.getPontoApoio());
        assertEquals("3", up.getPosicaoFilaPA());
        // A support-point push without a name clears it; this push and the first both reach the
        // receiver, hence the count of 2.
        push("pid", "16");
        assertEquals("", up.getPontoApoio());
        assertEquals(2, recebidos.size());
        // With an expiration long past the push is dropped: the name stays empty and the receiver
        // is not called.
        push("pid", "16", "pa", "Aeroporto", "expiration", "2020-01-01 00:00:00");
        assertEquals("", up.getPontoApoio());
        assertEquals(2, recebidos.size());

        // rides rejected or lost: dropped; awaiting acceptance: polled, not announced
        RejeitarListSetupObj.getInstance().addSolicitacaoID(app, "7");
        RejeitarListSetupObj.getInstance().addEventoSolicitacaoID(app, "8");
        push("id", "7", "tp", "1", "st", "AC", "message", "x");
        push("id", "8", "tp", "1", "st", "AC", "message", "x");
        // Neither the rejected ride 7 nor the lost ride 8 leads to a polling request.
        assertFalse(TesteApp.pedido(polling, 0));
        push("id", "9", "tp", "1", "st", "AA", "message", "x");
        assertTrue(TesteApp.pedido(polling, 0) && TesteApp.pedido(polling, 2));
        // While awaiting acceptance (AA) the ride is polled but no notice shows; once accepted
        // (AC), the push's message becomes the notice.
        assertNull(notificacao(1));
        push("id", "9", "tp", "1", "st", "AC", "message", "Corrida 9 aceita");
        assertEquals("Corrida 9 aceita", notificacao(1));
    }

    @Test
    public void pontoDeApoioNaTelaPrincipal() throws Exception {
        TesteApp.logar("joao", "1234");
        MainTaxistaActivity main = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        push("pid", "16", "pa", "Rodoviária", "pf", "3");
        assertEquals(main.getString(R.string.ponto_apoio, "Rodoviária", "3"),
                ((TextView) main.findViewById(R.id.txtPontoApoio)).getText().toString());
    }

    @Test
    public void mensagensDoChat() throws Exception {
        String[] msg = {"pid", "17", "au", "Central", "cid", "1", "sq", "1", "message", "Siga para o centro"};
        push(msg);
        // Not logged in, the chat push shows only as a notification, with author and text joined
        // as "author: text".
        assertEquals("Central: Siga para o centro", notificacao(2));
        nm.cancelAll();

        taxi.setLogado(true);
        taxi.setTaxistaID("1");
        IChatReceiver chat = recebidos::add;
        mc.addClientReceiver(chat);
        push(msg);
        assertEquals(1, recebidos.size());
        mc.removeClientReceiver(chat);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With the receiver gone and the pop-up preference on, the messages screen opens instead
        // of a notification.
        prefs.edit().putBoolean("pref_popup_messages", true).commit();
        push(msg);
        assertEquals(MensagensActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(notificacao(2));

        prefs.edit().putBoolean("pref_popup_messages", false).commit();
        push(msg);
        assertEquals("Central: Siga para o centro", notificacao(2));
        nm.cancelAll();
        // no text: fetched from the central
        push(Arrays.copyOf(msg, 8));
        TesteApp.esperar(() -> notificacao(2) != null);
        assertEquals("Central: Bem-vindo à central. Boas corridas!", notificacao(2));
    }

    @Test
    public void tokenNovoEBoot() throws Exception {
        mc.addClientReceiver((IInstanceIdReceiver) recebidos::add);
        Robolectric.buildService(TxmFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The instance-id event hands the FirebaseInstanceId singleton to the registered receiver.
        assertEquals(FirebaseInstanceId.getInstance(), recebidos.get(0));

        Field lock = MessageController.class.getDeclaredField("powerLockStatic");
        lock.setAccessible(true);
        // Clears the static wake lock through reflection, so the wake lock checks after the boots
        // below start from nothing.
        lock.set(null, null);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // Logged out, the boot starts no service and takes no wake lock. Logged in, it starts the
        // polling control and ride-finishing services and holds a wake lock.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        taxi.setLogado(true);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        String servicos = shadowOf(app).getAllStartedServices().toString();
        assertTrue(servicos.contains("ControlPollingService") && servicos.contains("TaxiFinalizacaoCorridaAndroidService"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
