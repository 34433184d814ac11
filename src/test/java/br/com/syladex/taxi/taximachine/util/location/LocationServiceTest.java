/*
 * Sends GPS fixes to LocationService as the location-changed extra of an intent, during ride 10
 * with the passenger aboard. A precise fix inside the current area is added to the ride's route,
 * and TesteApp.pedido is checked false for it and true for a fix outside the area. It then checks
 * the saved best fix, the fake-location flag for a mock fix, and that a fix after logout leaves
 * the location API disconnected.
 */
package br.com.syladex.taxi.taximachine.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.obj.GCM.PollingService;
import br.com.syladex.taxi.taximachine.obj.enumerator.RegistroCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a GPS Location stamped with the current time and calls onHandleIntent directly on a
     * newly created service, so each fix is fully processed before the method returns.
     */
    private void fix(double lat, double lng, float acuracia, boolean mock) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setMock(mock);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(acuracia);
        l.setTime(System.currentTimeMillis());
        Intent it = new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, l);
        Robolectric.buildService(LocationService.class, it).create().get().onHandleIntent(it);
    }

    @Test
    public void fixGuardadoNoPercursoEForaDaAreaPedePosicao() throws Exception {
        TesteApp.limparSingletons();
        PollingService polling = TesteApp.pollingLigado();
        LocationGooglePlayRetriever loc = LocationGooglePlayRetriever.getInstance(app);
        // Logging in and setting ride 10 to the passenger-entered state are what make fixes count
        // for the route.
        TaxiSetupObj.carregar(app).setLogado(true);
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        sol.updateFromDetalhesCorrida(app, TesteApp.json(DetalhesCorridaJson.class, "{id:'10'}"));
        sol.getRegistroCorrida().setRegistro(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData());
        // the central's Centro zone
        UltimaPosicaoSetupObj.carregar(app).setAreaAtual(new double[][]{{-25.42, -49.28}, {-25.42, -49.26}, {-25.435, -49.26}, {-25.435, -49.28}});

        // The area spans latitudes -25.42 to -25.435 and longitudes -49.28 to -49.26, so this 5 m
        // fix at -25.43, -49.27 lies inside it.
        fix(-25.43, -49.27, 5, false);
        assertFalse(TesteApp.pedido(polling, 1));
        assertNotNull(TrajetoManager.getInstance(app).getCurrentTrajetoCorrida().getLastKalmanPosition());
        // -25.44 is south of -25.435 and -49.29 is west of -49.28, so this 30 m fix lies outside
        // the area.
        fix(-25.44, -49.29, 30, false);
        assertTrue(TesteApp.pedido(polling, 1));

        // The best fix is still the 5 m one, not the later and less precise 30 m one, and the same
        // latitude is saved in the preferences.
        assertEquals(-25.43, loc.getBestFix().getLatitude(), 1e-9);
        assertEquals(-25.43, UltimaPosicaoSetupObj.carregarForceSharedPrefs(app).getLat(), 1e-9);
        // By this point the best fix is null, so these three assertions only hold in this order.
        assertNull(loc.getBestFix());

        // a mock provider's fix, with no extras, is flagged as fake
        fix(-25.43, -49.27, 5, true);
        assertTrue(loc.isMockLocationActive());

        // The API counts as connected while logged in, and the first fix after logout turns that
        // off.
        assertTrue(loc.isGoogleAPIConnected());
        TaxiSetupObj.carregar(app).setLogado(false);
        fix(-25.43, -49.27, 5, false);
        assertFalse(loc.isGoogleAPIConnected());
    }
}
