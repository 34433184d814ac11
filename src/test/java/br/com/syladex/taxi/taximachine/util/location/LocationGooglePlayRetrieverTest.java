/*
 * Checks the address lookups of LocationGooglePlayRetriever. The overload without a place reports
 * null at once. Against the local central, reverse geocoding of a point gives its street and city,
 * and a text search gives coordinates. A street the central does not know gives a result whose
 * address and coordinates are null.
 */
package br.com.syladex.taxi.taximachine.util.location;

import static org.junit.Assert.*;

import android.content.Context;

import br.com.syladex.taxi.taximachine.TesteApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import central.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class LocationGooglePlayRetrieverTest {

    @Test
    public void geocodificacao() throws Exception {
        TesteApp.limparSingletons();
        Context ctx = RuntimeEnvironment.getApplication();
        LocationGooglePlayRetriever geo = LocationGooglePlayRetriever.getInstance(ctx);
        List<Object> r = new ArrayList<>();
        geo.getEndereco(ctx, r::add);
        // The callback has already run when the call returns, before any server is started, so no
        // wait is needed.
        assertEquals("[null]", r.toString());

        ServidorCentral servidor = ServidorCentral.iniciar(8089);
        try {
            geo.getEndereco(ctx, -25.4415, -49.2905, e -> r.add(e.getEndereco() + "|" + e.getCidade()));
            // The lookups complete later, so each one is awaited until its callback has added one
            // more entry, which keeps the results in order.
            TesteApp.esperar(() -> r.size() == 2);
            geo.getEndereco(ctx, "tiradentes", e -> r.add(e.getLatLng().latitude + "," + e.getLatLng().longitude));
            TesteApp.esperar(() -> r.size() == 3);
            geo.getEndereco(ctx, "Rua Nenhuma", e -> r.add(e.getEndereco() + "|" + e.getLatLng()));
            TesteApp.esperar(() -> r.size() == 4);
        } finally {
            servidor.parar();
        }
        assertEquals("Avenida do Batel|Curitiba", r.get(1));
        assertEquals("-25.4296,-49.2713", r.get(2));
        assertEquals("null|null", r.get(3));
    }
}
