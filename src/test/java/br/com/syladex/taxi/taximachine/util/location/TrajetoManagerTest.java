/*
 * Tests how ride distance is recorded. TrajetoManager adds fixes to the current ride's route only
 * once the passenger is aboard, ignores moves within a fix's accuracy, and stops adding after
 * parar. The distance is kept per ride id, reset for a new ride, and resumed after singletons are
 * cleared, and a fix without speed gets an estimated one. It also tests that SimpleKalmanFilter
 * weighs fixes by accuracy and refuses older ones. Every fix is a synthetic point moved north from
 * one fixed start with a chosen accuracy and time.
 */
package br.com.syladex.taxi.taximachine.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.syladex.taxi.taximachine.TesteApp;
import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.enumerator.RegistroCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.syladex.taxi.taximachine.obj.json.RegistroCorridaObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;

import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrajetoManagerTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Runs before each test so no singleton or route state from an earlier test is reused.
        TesteApp.limparSingletons();
    }

    /**
     * 111195 is the number of metres in one degree of arc on a sphere of radius 6371 km, so 100 m
     * shifts the second coordinate by about 0.000899 degrees. Times count in seconds from a fixed
     * base, and every fix reports 10 m/s.
     */
    private static GPSDataObj fix(double metrosAoNorte, float acuracia, long segundos) {
        GPSDataObj g = new GPSDataObj(-43.2, -22.9 + metrosAoNorte / 111195d);
        g.setAcuracia(acuracia);
        g.setQuando(1_700_000_000_000L + segundos * 1000);
        g.setVelocidade(10);
        return g;
    }

    /**
     * Loads the shared request setup, gives it the ride id from JSON, replaces its registro with
     * the given state and saves it, so TrajetoManager sees that ride in that state.
     */
    private void corrida(String id, RegistroCorridaEnum registro) {
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(ctx);
        sol.updateFromDetalhesCorrida(ctx, TesteApp.json(DetalhesCorridaJson.class, "{id:'" + id + "'}"));
        RegistroCorridaObj reg = new RegistroCorridaObj();
        reg.setRegistro(registro.getData());
        sol.setRegistroCorrida(reg);
        sol.salvarRegistro(ctx);
    }

    @Test
    public void percursoGravadoSoComPassageiroABordo() {
        corrida("10", RegistroCorridaEnum.CHEGADA_AO_LOCAL);
        TrajetoManager mgr = TrajetoManager.getInstance(ctx);
        mgr.addPosition(fix(0, 5, 0));
        // Arrival at the pickup does not yet count, so the fix is not filtered or recorded.
        assertNull(mgr.getCurrentTrajetoCorrida().getLastKalmanPosition());

        corrida("10", RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU);
        mgr.addPosition(fix(0, 5, 0));
        mgr.addPosition(fix(100, 5, 10));
        double d1 = mgr.getCurrentTrajetoCorrida().getDistanciaPercorrida();
        mgr.addPosition(fix(200, 5, 20));
        double d2 = mgr.getCurrentTrajetoCorrida().getDistanciaPercorrida();
        // Fixes at 0, 100 and 200 m make d1 just over 90 and add over 90 more for d2, while the
        // total stays under 210, which leaves room for the filter's smoothing.
        assertTrue(d1 > 90 && d2 > d1 + 90 && d2 < 210);

        // a move inside the fix's accuracy is jitter
        mgr.addPosition(fix(220, 50, 30));
        // The 20 m move is smaller than the 50 m accuracy, so the distance must equal d2 exactly.
        assertEquals(d2, mgr.getCurrentTrajetoCorrida().getDistanciaPercorrida(), 0);

        // After parar, even a precise 200 m move adds nothing.
        mgr.getCurrentTrajetoCorrida().parar();
        mgr.addPosition(fix(400, 5, 40));
        assertEquals(d2, mgr.getCurrentTrajetoCorrida().getDistanciaPercorrida(), 0);

        // reopened, the ride resumes its saved distance
        assertEquals(d2, new TrajetoCorrida("10", ctx).getDistanciaPercorrida(), 0.01);

        // another ride starts from zero and clears the old one
        corrida("11", RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU);
        assertEquals(0, mgr.getCurrentTrajetoCorrida().getDistanciaPercorrida(), 0);
        assertEquals("11", mgr.getCurrentTrajetoCorrida().getId_corrida());
        // Starting ride 11 also wipes the stored distance of ride 10, which now reads back as 0.
        assertEquals(0, new TrajetoCorrida("10", ctx).getDistanciaPercorrida(), 0);
    }

    @Test
    public void reinicioDoProcessoMedeDoPontoSalvo() throws Exception {
        corrida("77", RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU);
        // Fixes at 0, 240, 480 and 720 m, 10 s apart, build a saved route for ride 77.
        for (int i = 0; i < 4; i++) {
            TrajetoManager.getInstance(ctx).addPosition(fix(240 * i, 5, 10 * i));
        }
        double antes = TrajetoManager.getInstance(ctx).getCurrentTrajetoCorrida().getDistanciaPercorrida();

        // Clearing the singletons acts as a process restart, so a new manager has to rebuild the
        // route from storage.
        TesteApp.limparSingletons();
        TrajetoManager mgr = TrajetoManager.getInstance(ctx);
        mgr.addPosition(fix(960, 5, 40));
        // The next fix at 960 m must add about 240 m from the saved 720 m point, within 20 m, not
        // the 960 m it would add if measured from zero.
        assertEquals(antes + 240, mgr.getCurrentTrajetoCorrida().getDistanciaPercorrida(), 20);
    }

    @Test
    public void velocidadeParadaEstimadaPeloTempoComFracaoDeSegundo() {
        corrida("12", RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU);
        TrajetoManager mgr = TrajetoManager.getInstance(ctx);
        mgr.addPosition(fix(0, 1, 0));
        mgr.addPosition(fix(10, 1, 1));
        // no speed reported, 12 m from the first point 1.5 s later: 8 m/s plus half the last 10 m/s
        GPSDataObj parado = fix(12, 1, 1);
        // The extra 500 ms puts this fix 1.5 s after the first one at 0 s.
        parado.setQuando(parado.getQuando() + 500);
        parado.setVelocidade(0);
        mgr.addPosition(parado);
        // The manager writes its estimate back into the fix it was given, and that is the value
        // read here.
        assertEquals(13, parado.getVelocidade(), 0.1);
    }

    @Test
    public void filtroSuavizaFixImprecisoESegueFixPreciso() {
        SimpleKalmanFilter f = new SimpleKalmanFilter();
        GPSDataObj inicio = fix(0, 5, 0);
        f.process(inicio);

        // 100 m away but 100 m inaccurate, 1 s later: the estimate barely moves
        GPSDataObj r = f.process(fix(100, 100, 1));
        // The first fix only initialises the filter, and the 100 m accuracy gives the second fix
        // so little weight that the estimate stays within 5 m of the start.
        assertTrue(SphericalUtil.computeDistanceBetween(inicio.getLatLng(), r.getLatLng()) < 5);

        // a precise fix is followed
        GPSDataObj preciso = fix(100, 1, 11);
        r = f.process(preciso);
        // With 1 m accuracy and 10 s elapsed, the estimate ends up within 3 m of the new fix.
        assertTrue(SphericalUtil.computeDistanceBetween(preciso.getLatLng(), r.getLatLng()) < 3);

        // a fix older than the last is refused
        assertNull(f.process(fix(100, 1, 5)));
    }
}
