package br.com.syladex.taxi.taximachine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import br.com.syladex.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.GCM.PollingService;
import br.com.syladex.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.syladex.taxi.taximachine.obj.GCM.Polling.ServiceExecutor;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.core.BaseService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.taxista.LoginTaxistaActivity;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import central.ServidorCentral;

/**
 * What the tests share: the app's singletons cleared between tests (Robolectric gives each test
 * fresh preferences, but a static instance would keep the previous test's state), and a bounded
 * wait for work that comes back through the main looper.
 */
public final class TesteApp {

    private static final String[] SINGLETONS = {
            "obj.shared.TaxiSetupObj", "obj.shared.UltimaPosicaoSetupObj", "obj.shared.SolicitacaoSetupObj",
            "obj.shared.RejeitarListSetupObj", "obj.shared.ConfiguracaoObj", "obj.shared.ConfiguracaoTaxistaSetupObj",
            "obj.shared.PreferencesObj", "obj.shared.ConnectivityObj", "obj.telas.EnderecoObj",
            "obj.GCM.MessageController", "util.location.LocationGooglePlayRetriever", "util.location.TrajetoManager",
            "util.location.TrajetoCorrida", "util.TempoEsperaUtil"};

    public static void limparSingletons() throws Exception {
        for (String nome : SINGLETONS) {
            Class<?> c = Class.forName("br.com.syladex.taxi.taximachine." + nome);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The support library's local broadcasts too: they would reach the previous tests' screens.
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("a condicao esperada nao ocorreu em 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Logs the driver in through the login screen, as a driver does.
     */
    public static void logar(String login, String senha) throws Exception {
        LoginTaxistaActivity tela = Robolectric.buildActivity(LoginTaxistaActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.edtLogin)).setText(login);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText(senha);
        tela.findViewById(R.id.btnEntrar).performClick();
        esperar(() -> TaxiSetupObj.carregar(tela).getLogado());
    }

    /**
     * A ride asked for at the central, as the passenger app does: pickup at Rua XV de Novembro,
     * destination in Batel, paid in cash with the virtual meter; pairs of key and value change it.
     */
    public static String novaCorrida(ServidorCentral servidor, Object... alteracoes) {
        Map<String, Object> bandeira = new HashMap<>();
        bandeira.put("nome", "Rádio Táxi Curitiba");
        bandeira.put("permite_cancelamento_taxista_app", true);
        bandeira.put("exibir_telefone_passageiro", true);
        bandeira.put("taximetro_virtual", true);
        Map<String, Object> tarifa = new HashMap<>();
        tarifa.put("bandeirada", 5.0);
        tarifa.put("valor_km", 2.5);
        tarifa.put("valor_minuto", 0.5);
        Map<String, Object> corrida = new HashMap<>();
        corrida.put("nome", "Ana Souza");
        corrida.put("telefone", "(41) 99999-0000");
        corrida.put("endereco", "Rua XV de Novembro, 100");
        corrida.put("complemento", "apto 12");
        corrida.put("bairro", "Centro");
        corrida.put("lat", -25.4310);
        corrida.put("lng", -49.2695);
        corrida.put("endereco_desejado", "Avenida do Batel, 1550");
        corrida.put("bairro_desejado", "Batel");
        corrida.put("lat_desejado", -25.4418);
        corrida.put("lng_desejado", -49.2912);
        corrida.put("tipo_pagamento_tipo", "DINHEIRO");
        corrida.put("bandeira_chamada", bandeira);
        corrida.put("tarifa_categoria", tarifa);
        for (int i = 0; i < alteracoes.length; i += 2) {
            corrida.put((String) alteracoes[i], alteracoes[i + 1]);
        }
        return servidor.solicitarCorrida(corrida);
    }

    /** An object as the app receives it from the central: JSON read with Gson. */
    public static <T> T json(Class<T> tipo, String json) {
        return new Gson().fromJson(json, tipo);
    }

    /** The polling service bound by iniciarServicos; call before login. Its thread is stopped. */
    public static PollingService pollingLigado() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ControlPollingService> sc = Robolectric.buildService(ControlPollingService.class).create();
        Thread t = (Thread) campo(PollingService.class, "t", sc.get());
        sc.destroy();
        t.join();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class), sc.get().onBind(null));
        MessageController.getInstance(app).iniciarServicos();
        shadowOf(Looper.getMainLooper()).idle();
        return sc.get();
    }

    /** Whether the request in the slot (0 rides, 1 position, 2 ride, 3 driver) was hit. */
    public static boolean pedido(PollingService s, int slot) throws Exception {
        Object executor = ((Object[]) campo(PollingService.class, "serviceArray", s))[slot];
        return (Boolean) campo(ServiceExecutor.class, "hitted", executor);
    }

    private static Object campo(Class<?> c, String nome, Object obj) throws Exception {
        Field f = c.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(obj);
    }

    /** A request sent with the app's own service (no progress dialog); the central's answer. */
    @SuppressWarnings("unchecked")
    public static <T> T pedir(Function<ICallback, BaseService> servico, Object obj) throws Exception {
        Serializable[] resposta = new Serializable[1];
        BaseService s = servico.apply((msgErro, r) -> resposta[0] = r);
        s.setShowProgress(false);
        s.enviar(obj);
        esperar(() -> resposta[0] != null);
        return (T) resposta[0];
    }

    /** One run of the available-rides poll, as the polling service does it. */
    public static void consultarCorridas() {
        FactoryPollingService.getInstance().getServiceCorridasDisponiveis(
                Robolectric.buildService(ControlPollingService.class).get()).executarSeDevido(System.currentTimeMillis());
    }

    /** The simple class name of the last screen started since the previous call (null when none). */
    public static String ultimaTela() {
        Intent it, ultima = null;
        while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ultima = it;
        }
        return ultima == null ? null : ultima.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** The message of the last alert shown (null when none). */
    public static String mensagem() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The driver taps OK (the positive button) on the last alert. */
    public static void confirmar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
