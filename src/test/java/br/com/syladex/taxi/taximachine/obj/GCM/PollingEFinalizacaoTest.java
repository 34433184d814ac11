/*
 * Two Robolectric tests run against a local central server on port 8089, which is started after
 * the app's singletons are cleared and stopped after each test. The first test seeds rides at the
 * central over raw HTTP. It marks driver 1 as logged in on the device and listens for local
 * broadcasts. It then lets the polling service run and checks what each round leaves behind: the
 * screen it starts, notification 4, the broadcasts and the objects handed to registered screens.
 * The second test stops the central so that a finished ride's final position stays queued in
 * preferences, then restarts it and waits for the queue to empty.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.syladex.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.syladex.taxi.taximachine.taxista.CorridasActivity;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import central.ServidorCentral;

/** The polling thread's requests answered by the central; the finished rides' queue. */
@RunWith(RobolectricTestRunner.class)
public class PollingEFinalizacaoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServidorCentral servidor;

    @Before
    public void setUp() throws Exception {
        TesteApp.limparSingletons();
        // Same port that central() and the other tests use, so tearDown must stop it before the
        // next test can start its own.
        servidor = ServidorCentral.iniciar(8089);
    }

    @After
    public void tearDown() {
        servidor.parar();
    }

    /**
     * Posts raw JSON straight to the central, bypassing the app. Opening the input stream makes
     * the request complete, and HttpURLConnection throws there on an error status, so a refused
     * call fails the test.
     */
    private static void central(String caminho, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/" + caminho).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes());
        c.getInputStream().close();
    }

    @Test
    public void pollingTrazCorridasPendenciasEStatusDoTaxista() throws Exception {
        // The plain ride is created first, and the polling check later expects it at index 0 of
        // the available rides.
        String id = TesteApp.novaCorrida(servidor);
        // The ride that needs finalization is accepted and finished by driver 1 below, so it
        // becomes his pending ride.
        String pendente = TesteApp.novaCorrida(servidor, "requer_finalizacao", true);
        central("taxista/login", "{login:'joao',senha:'1234'}");
        central("corrida/aceitar", "{solicitacao_id:'" + pendente + "',taxista_id:'1',versao:999}");
        central("corrida/finalizar", "{solicitacao:{id:'" + pendente + "'}}");
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        // Set on the device directly, so polling acts as driver 1 without going through the login
        // screen.
        taxi.setLogado(true);
        taxi.setTaxistaID("1");
        List<Intent> avisos = new ArrayList<>();
        // Registered before polling starts so the first broadcast is not missed. limparSingletons
        // reset the LocalBroadcastManager, so no receiver from an earlier test is listening.
        IntentFilter filtro = new IntentFilter(FactoryPollingService.FORCE_LOGOUT_ACTION);
        filtro.addAction(FactoryPollingService.TAXISTAS_ATIVOS_ACTION);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                avisos.add(i);
            }
        }, filtro);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // create() starts the polling. Its answers come back through the main looper, which
        // TesteApp.esperar keeps idling.
        ControlPollingService polling = Robolectric.buildService(ControlPollingService.class).create().get();
        try {
            // no screen open, a free driver: the main screen comes forward
            TesteApp.esperar(() -> shadowOf(nm).getNotification(4) != null && !avisos.isEmpty());
            // getNextStartedActivity consumes the intent, so the assertNull further down sees only
            // screens started after this one.
            assertEquals(MainTaxistaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals(id, CorridasDisponiveisService.getCorridasDisponiveis().getResponse().getDisponiveis()[0].getId());
            // The intent saved in the notification's PendingIntent is what a tap would open.
            Intent aba = shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent();
            assertEquals(CorridasActivity.class.getName(), aba.getComponent().getClassName());
            // The default 0 makes the assertion fail if the extra is missing.
            assertEquals(TipoCorridaEnum.PENDENTES.getID(), aba.getIntExtra("mostrar_aba_padrao", 0));
            assertEquals(FactoryPollingService.TAXISTAS_ATIVOS_ACTION, avisos.get(0).getAction());
            assertEquals("1", taxi.getTaxistasAtivos());

            servidor.deslogarTaxista("1", "Fim do turno");
            // Slot 3 is the driver request in the order TesteApp.pedido lists. The wait below then
            // expects a second broadcast carrying the central's logout message.
            polling.serviceArray[3].setHitted();
            TesteApp.esperar(() -> avisos.size() > 1);
            assertEquals("Fim do turno", avisos.get(1).getStringExtra("message"));

            // a screen open gets the rides; none pending: no notification
            List<Object> recebidos = new ArrayList<>();
            // The method reference fills the single method of IStatusChangeReceiver, so every
            // object delivered to open screens lands in recebidos.
            MessageController.getInstance(app).addClientReceiver((IStatusChangeReceiver) recebidos::add);
            // Driver 2 has no pending ride, so the next round should take notification 4 away.
            taxi.setTaxistaID("2");
            // Runs a round at once instead of waiting for the next interval.
            polling.callServiceSolicitacaoNow();
            TesteApp.esperar(() -> shadowOf(nm).getNotification(4) == null);
            assertTrue(recebidos.get(0) instanceof CorridasDisponiveisObj);
            // With a receiver registered, the round brings no screen forward.
            assertNull(shadowOf(app).getNextStartedActivity());

            // the pending notification's tap: driver 1's ride on the PENDENTES tab
            taxi.setTaxistaID("1");
            // Building the activity with the notification's own intent reproduces the tap.
            CorridasActivity tela = Robolectric.buildActivity(CorridasActivity.class, aba).setup().get();
            ListView lista = tela.findViewById(R.id.listCorridas);
            TesteApp.esperar(() -> lista.getCount() == 1);
            assertTrue(tela.findViewById(R.id.btnAbaPendentes).isSelected());
            // Item text starts with the ride id, then " - " and the passenger's name.
            assertTrue(lista.getItemAtPosition(0).toString().startsWith(pendente + " - Ana Souza"));
        } finally {
            // In finally so the polling stops even when an assertion fails and does not keep
            // calling the next test's server.
            polling.onDestroy();
        }
    }

    @Test
    public void posicaoFinalFicaNaFilaAteACentralRecebe() throws Exception {
        // With the central down, the final-position request cannot complete.
        servidor.parar();
        // The queue is keyed by solicitacao_id, here "1", and holds the position sent.
        SharedPreferences fila = app.getSharedPreferences("FINALIZACAO_CORRIDAS", Context.MODE_PRIVATE);
        TaxiFinalizacaoCorridaAndroidService s = Robolectric.buildService(TaxiFinalizacaoCorridaAndroidService.class).create().get();
        // Called directly on the test thread rather than through startService.
        s.onHandleIntent(new Intent().putExtra("taxista_id", "1").putExtra("solicitacao_id", "1")
                .putExtra("latitude", "-25.43").putExtra("longitude", "-49.27"));
        TesteApp.esperar(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("posicaoFinal incompleta")));
        assertTrue(fila.getString("1", "").contains("-25.43"));

        servidor = ServidorCentral.iniciar(8089);
        TesteApp.novaCorrida(servidor); // ride 1, the one queued
        // An intent with no extras still drains the queue, which empties once the central, now
        // holding ride 1, accepts it.
        s.onHandleIntent(new Intent());
        TesteApp.esperar(() -> fila.getAll().isEmpty());
    }
}
