/*
 * Checks that a stored request whose ride record is "SP" gets no next step from
 * getProximoRegistroTaxista, which returns an empty string. The request comes from
 * SolicitacaoSetupObj.carregar on Robolectric's fresh application.
 */
package br.com.syladex.taxi.taximachine.obj.enumerator;

import static org.junit.Assert.assertEquals;

import br.com.syladex.taxi.taximachine.obj.json.RegistroCorridaObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistroCorridaEnumTest {

    @Test
    public void passageiroSaiuNaoTemProximoPasso() {
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication());
        RegistroCorridaObj reg = new RegistroCorridaObj();
        reg.setRegistro("SP");
        sol.setRegistroCorrida(reg);
        assertEquals("", RegistroCorridaEnum.getProximoRegistroTaxista(sol));
    }
}
