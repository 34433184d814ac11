package br.com.syladex.taxi.taximachine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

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
}
