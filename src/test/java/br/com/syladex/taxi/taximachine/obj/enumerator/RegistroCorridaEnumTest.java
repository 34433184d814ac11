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
    public void proximoPassoDoTaxista() {
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication());
        String[][] passos = {{null, "CL"}, {"", "CL"}, {"CL", "PE"}, {"PE", "SP"}, {"SP", ""}};
        for (String[] p : passos) {
            RegistroCorridaObj reg = new RegistroCorridaObj();
            reg.setRegistro(p[0]);
            sol.setRegistroCorrida(reg);
            assertEquals(p[0], p[1], RegistroCorridaEnum.getProximoRegistroTaxista(sol));
        }
    }
}
