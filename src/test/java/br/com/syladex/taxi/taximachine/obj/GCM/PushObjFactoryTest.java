/*
 * Checks PushObjFactory.pushIsExpired: a payload with no expiration date is not expired, while one
 * whose date cannot be read counts as expired.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PushObjFactoryTest {

    @Test
    public void validadeAusenteNaoExpiraEIlegivelExpira() {
        PushPayloadObj p = new PushPayloadObj();
        assertFalse(PushObjFactory.pushIsExpired(p));
        p.setPushExpirationDate("amanha");
        assertTrue(PushObjFactory.pushIsExpired(p));
    }
}
