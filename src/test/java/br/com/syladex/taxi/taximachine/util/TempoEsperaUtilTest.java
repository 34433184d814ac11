/*
 * Checks that TempoEsperaUtil loads the waiting time and configuration from the local central on
 * port 8089. It also checks that a second load after the server has stopped logs under the ERRO -
 * CONFIGURACAO tag and leaves both the value and the same data object in place.
 */
package br.com.syladex.taxi.taximachine.util;

import static org.junit.Assert.*;

import android.content.Context;

import br.com.syladex.taxi.taximachine.TesteApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import central.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class TempoEsperaUtilTest {

    @Test
    public void tempoDeEspera() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Clears the cached value so that the wait below cannot succeed on a value left by an
        // earlier test.
        TempoEsperaUtil.setTempo(null);
        ServidorCentral servidor = ServidorCentral.iniciar(8089);
        try {
            TempoEsperaUtil.setTempoEspera(ctx);
            TesteApp.esperar(() -> TempoEsperaUtil.getTempos() != null);
        } finally {
            servidor.parar();
        }
        // This reference is kept so the failed reload can be shown to keep the same object, not an
        // equal copy.
        Object c = TempoEsperaUtil.getData();
        assertEquals("30", TempoEsperaUtil.getTempos());
        assertEquals("R$", TempoEsperaUtil.getData().getSigla_moeda());

        TempoEsperaUtil.setTempoEspera(ctx);
        TesteApp.esperar(() -> !ShadowLog.getLogsForTag("ERRO - CONFIGURACAO").isEmpty());
        assertEquals("30", TempoEsperaUtil.getTempos());
        assertSame(c, TempoEsperaUtil.getData());
    }
}
