/*
 * Checks BaseService.enviar through LoginTaxistaService. With a network but no central started,
 * enviar returns true and the failure reaches onIncompletePost only. Offline, enviar returns false
 * and neither callback runs.
 */
package br.com.syladex.taxi.taximachine.servico.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.obj.json.LoginTaxistaObj;
import br.com.syladex.taxi.taximachine.servico.LoginTaxistaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    @Test
    public void regrasDoEnvio() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<Object> r = new ArrayList<>();
        ICallbackIncompletePost cb = new ICallbackIncompletePost() {
            public void callback(String m, Serializable o) {
                r.add(m);
                r.add(o);
            }

            public void onIncompletePost(Throwable e) {
                r.add(e);
            }
        };
        LoginTaxistaObj login = new LoginTaxistaObj();
        assertTrue(new LoginTaxistaService(ctx, cb).enviar(login));
        // One entry means onIncompletePost ran alone, since callback would add two.
        TesteApp.esperar(() -> r.size() == 1);
        assertTrue(r.get(0) instanceof Throwable);

        // offline: nothing sent, nothing back
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(new LoginTaxistaService(ctx, cb).enviar(login));
        // The sleep and one looper pass let any late result land before the count is checked.
        Thread.sleep(300);
        TesteApp.esperar(() -> true);
        assertEquals(1, r.size());
    }
}
