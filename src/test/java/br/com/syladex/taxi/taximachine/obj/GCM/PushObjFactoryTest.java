package br.com.syladex.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PushObjFactoryTest {

    private static String daquiA(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + ms));
    }

    @Test
    public void pushViraPayloadComValidadeEMensagem() {
        Map<String, String> d = new HashMap<>();
        d.put("pid", "1");
        d.put("id", "77");
        d.put("st", "AA");
        d.put("tp", "1");
        d.put("message", "Nova corrida");
        d.put("expiration", daquiA(3_600_000));
        PushPayloadObj p = PushObjFactory.createPushObj(new RemoteMessage("central", d));
        assertEquals("77", p.getId());
        assertEquals(GCMConstants.GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE, p.getStatus());
        assertEquals("1", p.getTipoEvento());
        assertEquals("Nova corrida", p.getMessage());
        assertNull(p.getMensagemWAJson());
        assertFalse(PushObjFactory.pushIsExpired(p));

        p.setPushExpirationDate(daquiA(-3_600_000));
        assertTrue(PushObjFactory.pushIsExpired(p));
        p.setPushExpirationDate(null);
        assertFalse(PushObjFactory.pushIsExpired(p));
        p.setPushExpirationDate("amanha");
        assertTrue(PushObjFactory.pushIsExpired(p));

        d.put("pid", PushObjFactory.PUSH_TYPE_TXM_WA_MESSAGE);
        d.put("au", "Central");
        d.put("tx", "Siga para o centro");
        d.put("sq", "5");
        d.put("cid", "9");
        p = PushObjFactory.createPushObj(new RemoteMessage("central", d));
        assertTrue(PushObjFactory.isTXMWAMessagePush(p));
        assertEquals("9", p.getConversaId());
        assertEquals("Central", p.getMensagemWAJson().au);
        assertEquals("Siga para o centro", p.getMensagemWAJson().tx);
        assertEquals("5", p.getMensagemWAJson().sq);
        assertFalse(p.getMensagemWAJson().eu);

        // ponto de apoio: leaving it when the push names none
        d.put("pid", "16");
        p = PushObjFactory.createPushObj(new RemoteMessage("central", d));
        assertTrue(PushObjFactory.isPontoApoioPush(p) && p.isPASaida());
        d.put("pa", "Rodoviaria");
        d.put("pf", "3");
        p = PushObjFactory.createPushObj(new RemoteMessage("central", d));
        assertFalse(p.isPASaida());
        assertEquals("3", p.getPosicaoFila());
    }
}
