package br.com.syladex.taxi.taximachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;

import org.junit.Test;

import java.math.BigDecimal;

public class UtilTest {

    @Test
    public void tarifaEDesconto() {
        DetalhesCorridaJson.TarifaJson t = new DetalhesCorridaJson.TarifaJson();
        t.setBandeirada(5);
        t.setValor_km(2);
        t.setValor_minuto(0.5);
        // 5 + 2.5 km * 2 + 10 min * 0.5
        assertEquals(15.0, Util.calcularValorCorrida(2500, 10, t), 1e-9);

        assertEquals(18.0, Util.aplicarDesconto(20, 10), 1e-9);
        assertEquals(20.0, Util.desfazerDesconto(18, 10), 1e-9);
        // to the cent, and the undoing gives the full value back
        assertEquals(28.33, Util.aplicarDesconto(33.33, 15), 1e-9);
        assertEquals(33.33, Util.desfazerDesconto(28.33, 15), 1e-9);
    }

    @Test
    public void dinheiroEmPtBR() {
        assertTrue(Util.ehDinheiroValido("12,50") && Util.ehDinheiroValido("1.234,56") && Util.ehDinheiroValido("7"));
        assertFalse(Util.ehDinheiroValido("12,5a") || Util.ehDinheiroValido("1,234.56") || Util.ehDinheiroValido("") || Util.ehDinheiroValido(null));
        assertEquals(new BigDecimal("1234.56"), Util.moneyToBigDecimal("1.234,56"));
        assertEquals("R$ 1.234,50", Util.formatarMoeda(1234.5, "R$"));
        assertEquals("0,00", Util.formatarMoeda(0d, ""));
        assertEquals("1234.56", Util.formatValue("1.234,56"));
        assertEquals("12.50", Util.formatValue("12.50"));
        assertNull(Util.formatValue(null));
    }

    @Test
    public void areaEDistanciaNaOrdemDosParametros() {
        // a zone 1 degree of latitude by 2 of longitude, points {lat, lng}
        double[][] area = {{-23, -44}, {-23, -42}, {-22, -42}, {-22, -44}};
        assertTrue(Util.taxistaNaArea(area, new double[]{-22.5, -43}));
        assertFalse(Util.taxistaNaArea(area, new double[]{-22.5, -41.9}));
        assertFalse(Util.taxistaNaArea(area, new double[]{-43, -22.5}));

        // lng1, lng2, lat1, lat2: one degree of latitude apart
        assertEquals(111195, Util.calcularDistanciaMetrosByLongLat(-43.0, -43.0, -22.0, -23.0), 50);
    }
}
