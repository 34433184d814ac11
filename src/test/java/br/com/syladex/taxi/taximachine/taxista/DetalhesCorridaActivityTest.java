/*
 * Drives the ride-details screen end to end under Robolectric, against a ServidorCentral running
 * in the same process on port 8089. Most tests log joao in, create a ride at the central, let the
 * main screen accept it, and open DetalhesCorridaActivity from the intent the main screen started.
 * Helpers then play the driver's gestures (slider steps, buttons, dialog items) and wait with
 * esperar until the central, the stored SolicitacaoSetupObj and the views agree. The fields tela
 * and id always refer to the screen and ride opened last, so ganhar can be called again within one
 * test for a second ride.
 */
package br.com.syladex.taxi.taximachine.taxista;

import static br.com.syladex.taxi.taximachine.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.syladex.taxi.taximachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.syladex.taxi.taximachine.obj.json.CancelarCorridaTaxiObj;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.syladex.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.syladex.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.servico.CancelarCorridaTaxiService;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.syladex.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.syladex.taxi.taximachine.util.Util;
import br.com.syladex.taxi.taximachine.util.location.LocationGooglePlayRetriever;
import br.com.syladex.taxi.taximachine.util.location.TrajetoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import central.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class DetalhesCorridaActivityTest {

    /**
     * Tests read what the central stored for a ride through dadoCorrida on this server.
     */
    private ServidorCentral servidor;
    private Application app;
    /**
     * Set by ganhar; every later server check reads this ride, so a second ganhar call moves all
     * checks to the new ride.
     */
    private String id;
    /**
     * Replaced by abrir or directly by a test; tearDown and the text and visibility helpers all
     * act on the screen held here.
     */
    private DetalhesCorridaActivity tela;

    @Before
    public void setUp() throws Exception {
        TesteApp.limparSingletons();
        // Started on port 8089 for every test and stopped in tearDown, so the port is free again
        // for the next test's setUp.
        servidor = ServidorCentral.iniciar(8089);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Null when a test failed before any screen was opened.
        if (tela != null) {
            tela.t.interrupt();
        }
        servidor.parar();
    }

    /** joao, at Praça Tiradentes, wins on the main screen a ride asked for at the central. */
    private DetalhesCorridaActivity ganhar(Object... alteracoes) throws Exception {
        // A second call in the same test keeps the existing login instead of logging in again.
        if (!TaxiSetupObj.carregar(app).getLogado()) {
            TesteApp.logar("joao", "1234");
        }
        GPSDataObj aqui = new GPSDataObj(-49.2713, -25.4296);
        // The latitude is the second argument; -25.4296 comes back later as saddr in the maps
        // route and as the latitude extra of the finish service.
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, aqui);
        // Pairs such as "perc_desconto", 10 go to novaCorrida together with the ride.
        id = TesteApp.novaCorrida(servidor, alteracoes);
        CorridasDisponiveisObj pedido = new CorridasDisponiveisObj();
        pedido.setTaxista_id("1");
        // The answer goes into CorridasDisponiveisService's static holder, and esperar blocks
        // until it is there. The order matters: the offer list must be in place before the main
        // screen is built and its accept button is clicked.
        new CorridasDisponiveisService(app, (e, r) -> CorridasDisponiveisService.setCorridasDisponiveis((CorridasDisponiveisObj) r)).enviar(pedido);
        esperar(() -> CorridasDisponiveisService.getCorridasDisponiveis() != null);
        MainTaxistaActivity main = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        // Accepting only queues an intent for DetalhesCorridaActivity; iniciada picks that intent
        // up and abrir builds the real screen from it.
        main.findViewById(R.id.btnAceitar).performClick();
        return abrir(iniciada(DetalhesCorridaActivity.class));
    }

    /**
     * On each poll, reads every queued started-activity intent and keeps the last one whose
     * component is the requested class. Intents for other screens are consumed and lost. It polls
     * through esperar until a match turns up, so the caller gets the intent with the extras the
     * app put in it.
     */
    private Intent iniciada(Class<?> tela) throws Exception {
        Intent[] achada = new Intent[1];
        esperar(() -> {
            for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (it.getComponent() != null && it.getComponent().getClassName().equals(tela.getName())) {
                    achada[0] = it;
                }
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    private DetalhesCorridaActivity abrir(Intent it) {
        tela = Robolectric.buildActivity(DetalhesCorridaActivity.class, it).setup().get();
        // Emptying the queue after setup means a later getNextStartedActivity returns only intents
        // this screen starts, such as the call or route intents.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the screen starts from now on
        }
        return tela;
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private boolean visivel(int id) {
        return tela.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The driver drags the slider past 75 and lets go; waits for the step the central keeps. */
    private void deslizar(String registro) throws Exception {
        SeekBar seek = tela.findViewById(R.id.seekRegistro);
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        // 80 is above 75, so releasing the slider counts as a full slide.
        l.onProgressChanged(seek, 80, true);
        l.onStopTrackingTouch(seek);
        // null is for steps that store no new registro, such as passenger out with a fare panel,
        // so nothing is awaited. With a code, the call returns only once the stored registro
        // equals it, for example "CL" after the first slide.
        if (registro != null) {
            esperar(() -> registro.equals(SolicitacaoSetupObj.carregar(app).getRegistroCorrida().getRegistro()));
        }
    }

    /**
     * Starts from a fixed nome and adds kv as key/value pairs in order. A pair keyed nome replaces
     * the default, and an odd kv length throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> bandeira(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        m.put("nome", "Rádio Táxi Curitiba");
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private Dialog dialogoCom(int view) throws Exception {
        // The view check keeps an older dialog, or one of another layout, from being taken for the
        // one just opened.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(view) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String aviso() throws Exception {
        // ProgressDialog is itself an AlertDialog; without excluding it, a loading spinner shown
        // during a request would be returned instead of the message.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Checks a finished ride from both sides: the central's status and the locally stored status
     * must both equal status ("F" for finished and "C" for cancelled in these tests), and the
     * driver must be free. Returns the main-screen intent so a test can build that screen from it.
     */
    private Intent terminou(String status) throws Exception {
        esperar(() -> tela.isFinishing());
        assertEquals(status, servidor.dadoCorrida(id, "status_solicitacao"));
        assertEquals(status, SolicitacaoSetupObj.carregar(app).getSolicitacao().getStatusSolicitacao().getStatus());
        assertTrue(TaxiSetupObj.carregar(app).isLivre());
        return iniciada(MainTaxistaActivity.class);
    }

    @Test
    public void detalhesLigacaoEMensagens() throws Exception {
        // With VOUCHER, empresa Acme and perc_desconto 10, the payment line below reads "Voucher -
        // Acme (10% de desconto)".
        ganhar("aviso_taxista", "Cliente idoso", "observacao", "Levar cadeira de rodas",
                "referencia_partida", "Em frente ao banco", "tipo_pagamento_tipo", "VOUCHER", "empresa", "Acme", "perc_desconto", 10);
        assertEquals("ANA SOUZA", texto(R.id.txtNome));
        assertEquals(id, texto(R.id.txtNumOS));
        assertEquals("Rua XV de Novembro, 100, apto 12, Centro", texto(R.id.txtEndereco));
        assertEquals("Voucher - Acme (10% de desconto)", texto(R.id.txtPagamento));
        assertEquals("Cliente idoso", texto(R.id.txtNota));
        assertEquals("Levar cadeira de rodas", texto(R.id.txtObs));
        assertEquals("Em frente ao banco", texto(R.id.txtRefPartida));
        // Only the format is checked, because the request time depends on when the ride was
        // created.
        assertTrue(texto(R.id.txtSolicitacao).matches("Solicitada em \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Rádio Táxi Curitiba", texto(R.id.txtNomeBandeiraCorrida));
        assertEquals("0,2 km", texto(R.id.txtPrevisaoDistancia));
        assertTrue(visivel(R.id.layDistanciaPassageiro));
        assertEquals(tela.getString(R.string.chegouAoLocal), texto(R.id.txtRegistro));

        // call
        assertEquals("Ligar - (41) 99999-0000", texto(R.id.btnLigar));
        tela.findViewById(R.id.btnLigar).performClick();
        Intent ligar = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ligar.getAction());
        // Only the digits are dialled: "(41) 99999-0000" becomes tel:41999990000.
        assertEquals("tel:41999990000", ligar.getDataString());

        // SMS with a template, model and plate
        tela.findViewById(R.id.btnMensagem).performClick();
        Dialog d = dialogoCom(R.id.btnSMS);
        d.findViewById(R.id.btnSMS).performClick();
        ListView lista = d.findViewById(R.id.list);
        assertEquals(4, lista.getAdapter().getCount());
        // Item 0 goes out at once to the ride's phone as the template text followed by model Spin
        // and plate ABC1D23 from joao's login, and the dialog closes.
        shadowOf(lista).performItemClick(0);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("(41) 99999-0000", sms.getDestinationAddress());
        assertEquals("Estou chegando. - Modelo: Spin; Placa: ABC1D23", sms.getText());
        assertFalse(d.isShowing());

        // the central's chat: the ride's private conversation
        tela.findViewById(R.id.btnMensagem).performClick();
        // The dialog is opened again because the SMS choice closed it.
        dialogoCom(R.id.btnCentral).findViewById(R.id.btnCentral).performClick();
        Intent chat = iniciada(MensagensActivity.class);
        // The conversation travels as a Serializable extra. It must be the ride's private one,
        // named from id and the passenger's name in mixed case, not the upper case shown in
        // txtNome.
        ListaConversasObj.Conversa conversa = (ListaConversasObj.Conversa) chat.getSerializableExtra("br.com.syladex.taximachine");
        assertFalse(conversa.isGrupo());
        assertEquals("Corrida " + id + " - Ana Souza", conversa.getNome());
    }

    /**
     * Registers a bare package so the package manager reports that app as installed; no activity
     * is added, which is why the maps case below registers one itself.
     */
    private void instalar(String nome) {
        PackageInfo pacote = new PackageInfo();
        pacote.packageName = nome;
        shadowOf(app.getPackageManager()).installPackage(pacote);
    }

    @Test
    public void rotaPelaPreferencia() throws Exception {
        ganhar();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the value is in place before the screen reads it.
        prefs.edit().putString("pref_default_map_route", "1").commit();
        // neither app installed: the screen closes; the main screen brings the ride back
        abrir(new Intent(app, DetalhesCorridaActivity.class));
        tela.findViewById(R.id.btnRota).performClick();
        assertTrue(tela.isFinishing());
        assertNull(shadowOf(tela).getNextStartedActivity());
        // Setting up the main screen must start DetalhesCorridaActivity again for the ride it
        // still holds.
        Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        iniciada(DetalhesCorridaActivity.class);

        instalar("com.waze");
        abrir(new Intent(app, DetalhesCorridaActivity.class)).findViewById(R.id.btnRota).performClick();
        // Waze gets only the destination in ll, plus navigate=yes.
        assertEquals("waze://?ll=-25.431,-49.2695&navigate=yes", shadowOf(tela).getNextStartedActivity().getDataString());

        prefs.edit().putString("pref_default_map_route", "2").commit();
        // the first navigation package is missing: the second is tried
        instalar("com.google.android.apps.maps");
        ComponentName nav = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(nav);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(nav, filtro);
        // With checkActivities on, startActivity throws for intents nothing resolves. Only the nav
        // activity, registered for ACTION_VIEW on http with the default category, lets the maps
        // intent through.
        shadowOf(app).checkActivities(true);
        abrir(new Intent(app, DetalhesCorridaActivity.class)).findViewById(R.id.btnRota).performClick();
        Intent maps = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        // Google Maps gets both ends: saddr is the position saved in ganhar, and daddr is the same
        // destination Waze got.
        assertEquals("http://maps.google.com/maps?f=d&hl=pt-br&saddr=-25.4296,-49.2713&daddr=-25.431,-49.2695&dirflg=d&nav=1",
                maps.getDataString());
    }

    @Test
    public void etapasPeloDeslizadorETaximetro() throws Exception {
        // A null payment type, with no note, observation or reference given, must leave all four
        // optional panels hidden.
        ganhar("tipo_pagamento_tipo", null);
        assertFalse(visivel(R.id.layNota) || visivel(R.id.layObservacao) || visivel(R.id.layRefPartida) || visivel(R.id.layPagamento));

        // Each slide moves one step: CL makes the label ask whether the passenger got in; PE puts
        // the central at EA, the label at ride finished and the address at the destination.
        deslizar("CL");
        assertEquals(tela.getString(R.string.passageiroEntrouVeiculo), texto(R.id.txtRegistro));
        deslizar("PE");
        assertEquals("EA", servidor.dadoCorrida(id, "status_solicitacao"));
        assertEquals(tela.getString(R.string.corridaFinalizada), texto(R.id.txtRegistro));
        assertEquals("Avenida do Batel, 1550, Batel", texto(R.id.txtEndereco));

        // the meter: fixes every 10 s, 250 m apart, towards the destination
        LocationGooglePlayRetriever gps = LocationGooglePlayRetriever.getInstance(app);
        for (int i = 0; i < 4; i++) {
            // Latitude drops by 250 / 111195 degrees per fix, about 250 m at roughly 111195 m per
            // degree. Four fixes span three gaps, about 750 m, and the check only asks for more
            // than 500.
            GPSDataObj fix = new GPSDataObj(-49.2695, -25.4310 - i * 250 / 111195d);
            fix.setAcuracia(5);
            fix.setVelocidade(25);
            fix.setQuando(System.currentTimeMillis() + i * 10000);
            gps.addFix(fix);
        }
        double metros = TrajetoManager.getInstance(app).getCurrentTrajetoCorrida().getDistanciaPercorrida();
        assertTrue(metros > 500);
        // The clock only has to be past its first second.
        esperar(() -> texto(R.id.txtRelogio).matches("00:00:0[1-9]"));
        assertTrue(visivel(R.id.layTaximetro));
        assertEquals(String.format("%.0f m", metros), texto(R.id.txtDistancia));
        // Expected fare is 5 plus 2.5 per km of the measured distance; 750 m would give 5 + 1.875
        // = 6.875 before formatting as currency.
        String tarifa = Util.formatarMoeda(5 + metros / 1000 * 2.5, "R$");
        assertEquals(tarifa, texto(R.id.txtTaximetro));

        // passenger out: the metered fare, sent as it is
        deslizar(null);
        assertTrue(visivel(R.id.layValorCorrida));
        assertFalse(visivel(R.id.layValorInput));
        assertEquals(tarifa, texto(R.id.txtValorTotalValue));
        tela.findViewById(R.id.btnEnviarValor).performClick();
        terminou("F");
        // The central stores the value with a dot and two decimals, hence Locale.US.
        assertEquals(String.format(Locale.US, "%.2f", 5 + metros / 1000 * 2.5), servidor.dadoCorrida(id, "valor_corrida"));
        Intent servico;
        // Started services are skipped until one carries solicitacao_id. It must be the finish
        // service, carrying this ride's id and the latitude saved in ganhar.
        do {
            servico = shadowOf(app).getNextStartedService();
        } while (!servico.hasExtra("solicitacao_id"));
        assertEquals(TaxiFinalizacaoCorridaAndroidService.class.getName(), servico.getComponent().getClassName());
        assertEquals(id, servico.getStringExtra("solicitacao_id"));
        assertEquals("-25.4296", servico.getStringExtra("latitude"));

        // no value needed: passenger out finishes the ride at once; one to authorize opens the pending rides
        ganhar("bandeira_chamada", bandeira("bandeira_app", true), "requer_finalizacao", true);
        assertFalse(visivel(R.id.txtNomeBandeiraCorrida));
        deslizar("CL");
        deslizar("PE");
        // Here the third slide is passenger out, stored as SP, and no fare panel appears.
        deslizar("SP");
        assertFalse(visivel(R.id.layValorCorrida));
        Robolectric.buildActivity(MainTaxistaActivity.class, terminou("F")).setup();
        assertEquals(2, iniciada(CorridasActivity.class).getIntExtra("mostrar_aba_padrao", 0));
    }

    @Test
    public void taximetroContaDoInicioGuardadoEParaComATela() throws Exception {
        ganhar();
        deslizar("CL");
        deslizar("PE");
        // the phone restarted a minute after the passenger got in: the screen counts from the saved start
        app.getSharedPreferences("TRAJETO_CORRIDA", 0).edit().putLong("inicio_corrida_" + id, System.currentTimeMillis() - 60_000).commit();
        ActivityController<DetalhesCorridaActivity> reaberta = Robolectric.buildActivity(DetalhesCorridaActivity.class, new Intent(app, DetalhesCorridaActivity.class)).setup();
        tela = reaberta.get();
        esperar(() -> texto(R.id.txtRelogio).startsWith("00:01:"));
        // closed, its meter stops
        reaberta.pause().stop().destroy();
        // The join is bounded to 3 s, so a count that never stops fails the assertion instead of
        // hanging the test.
        tela.t.join(3000);
        assertFalse(tela.t.isAlive());

        // passenger out: the fare panel opens
        abrir(new Intent(app, DetalhesCorridaActivity.class));
        deslizar(null);
        assertTrue(visivel(R.id.layValorCorrida));
    }

    @Test
    public void painelDeValor() throws Exception {
        ganhar("requer_valor", true, "perc_desconto", 10, "bandeira_chamada", bandeira("taximetro_fisico", true));
        // Waits until the central's confirmation threshold is loaded as 10,00; the typed 9,00
        // below falls under it.
        esperar(() -> "10,00".equals(Util.getValorConfirmacao(app)));
        deslizar("CL");
        deslizar("PE");
        deslizar(null);
        assertTrue(visivel(R.id.layValorCorrida));
        assertTrue(visivel(R.id.layValorInput));
        assertEquals("10% OFF", texto(R.id.txtDescontoOff));
        EditText valor = tela.findViewById(R.id.edtValorCorrida);
        View enviar = tela.findViewById(R.id.btnEnviarValor);

        // empty or zero: nothing sent
        int dialogos = ShadowDialog.getShownDialogs().size();
        enviar.performClick();
        // Typed digits fill the field as cents: "000" shows 0,00 and "900" shows 9,00.
        valor.setText("000");
        assertEquals("0,00", valor.getText().toString());
        enviar.performClick();
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());

        // low value: confirmation first; "no" sends nothing
        valor.setText("900");
        // 9,00 less 10% gives a total of R$ 8,10.
        assertEquals("R$ 8,10", texto(R.id.txtValorTotalValue));
        enviar.performClick();
        // The prompt shows the discounted value with a dot and no space, unlike the field.
        assertEquals("Confirma o valor de R$8.10?", aviso());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("EA", servidor.dadoCorrida(id, "status_solicitacao"));
        enviar.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        terminou("F");
        // The central keeps both values: valor_taximetro is what was typed, and valor_corrida is
        // the discounted fare.
        assertEquals("9.00", servidor.dadoCorrida(id, "valor_taximetro"));
        assertEquals("8.10", servidor.dadoCorrida(id, "valor_corrida"));

        // a preset value is sent as it is, without confirmation
        ganhar("valor_corrida", "8.50", "bandeira_chamada", bandeira("permite_alterar_valor_pre", true));
        deslizar("CL");
        deslizar("PE");
        deslizar(null);
        assertEquals("8,50", ((EditText) tela.findViewById(R.id.edtValorCorrida)).getText().toString());
        tela.findViewById(R.id.btnEnviarValor).performClick();
        terminou("F");
        assertEquals("8.50", servidor.dadoCorrida(id, "valor_corrida"));
    }

    @Test
    public void cancelarComMotivo() throws Exception {
        ganhar();
        tela.findViewById(R.id.btnCancelar).performClick();
        Dialog d = dialogoCom(R.id.btnOK);
        ListView lista = d.findViewById(R.id.list);
        // The central offers three reasons, and the first is the passenger not showing up.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Passageiro não apareceu", lista.getAdapter().getItem(0).toString());
        int dialogos = ShadowDialog.getShownDialogs().size();
        // OK with no reason picked must keep the dialog open and show nothing new.
        d.findViewById(R.id.btnOK).performClick();
        assertTrue(d.isShowing());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
        // The item at position 1 reaches the central as motivo_cancelamento_id 2.
        shadowOf(lista).performItemClick(1);
        d.findViewById(R.id.btnOK).performClick();
        assertFalse(d.isShowing());
        terminou("C");
        assertEquals("2", servidor.dadoCorrida(id, "motivo_cancelamento_id"));
        // The cancelled ride's id must also be on the local rejected list.
        assertTrue(RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected(id));
    }

    @Test
    public void canceladaPeloPassageiro() throws Exception {
        ganhar();
        CancelarCorridaTaxiObj cancelar = new CancelarCorridaTaxiObj();
        cancelar.setId(id);
        // The null callback drops the answer, so the new status is awaited on the server instead.
        new CancelarCorridaTaxiService(app, null).enviar(cancelar);
        esperar(() -> "C".equals(servidor.dadoCorrida(id, "status_solicitacao")));
        // Created only for the wait: here the polling service brings the cancellation to the
        // screen, and destroy in finally stops it even when the wait fails.
        ServiceController<ControlPollingService> polling = Robolectric.buildService(ControlPollingService.class).create();
        try {
            esperar(() -> tela.isFinishing());
        } finally {
            polling.destroy();
        }
        assertTrue(SolicitacaoSetupObj.carregar(app).getCanceladaPeloCliente());
        Intent principal = iniciada(MainTaxistaActivity.class);
        assertTrue((principal.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the main screen frees the driver and tells him
        MainTaxistaActivity main = Robolectric.buildActivity(MainTaxistaActivity.class, principal).setup().get();
        assertTrue(TaxiSetupObj.carregar(app).isLivre());
        assertFalse(((CompoundButton) main.findViewById(R.id.tbStatusTaxi)).isChecked());
        assertFalse(SolicitacaoSetupObj.carregar(app).getCanceladaPeloCliente());
        assertEquals(main.getString(R.string.corrida_cancelada_passageiro), aviso());
    }

    @Test
    public void corridaGuardadaQueACentralNaoConhece() throws Exception {
        // pedro, not joao, with ride 999 stored only on the phone with status AC; the central has
        // no such ride.
        TesteApp.logar("pedro", "senha3");
        DetalhesCorridaJson d = TesteApp.json(DetalhesCorridaJson.class,
                "{id:'999',status_solicitacao:'AC',nome:'Bruno',endereco:'Praça Tiradentes, 10'}");
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, d);
        abrir(new Intent(app, DetalhesCorridaActivity.class));

        // no phone: the message goes to the central's chat, where he has no private conversation
        tela.findViewById(R.id.btnMensagem).performClick();
        assertEquals(tela.getString(R.string.conversaPrivativaNaoDisponivel), aviso());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polling asks the central about ride 999. The answer clears the stored ride id and shows
        // solicitacaoInvalida, and its OK closes the screen.
        ServiceController<ControlPollingService> polling = Robolectric.buildService(ControlPollingService.class).create();
        try {
            assertEquals(tela.getString(R.string.solicitacaoInvalida), aviso());
        } finally {
            polling.destroy();
        }
        assertNull(SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> tela.isFinishing());
    }
}
