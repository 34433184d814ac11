/*
 * Builds a PushPayloadObj from the data map of a Firebase RemoteMessage and classifies payloads by
 * their pid field: "16" marks support-point pushes and "17" chat-message pushes. pushIsExpired
 * decides from the expiration field whether a payload may still be handled. Only chat-message
 * pushes get a conversation id and a MensagemJson.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

import br.com.syladex.taxi.taximachine.obj.json.MensagemJson;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class PushObjFactory {

    private static final String PUSH_TYPE_PONTO_APOIO = "16";
    public static final String PUSH_TYPE_TXM_WA_MESSAGE = "17";

    public static boolean isPontoApoioPush(PushPayloadObj pobj){
        return pobj==null?false:PUSH_TYPE_PONTO_APOIO.equals(pobj.getPushType());
    }
    public static boolean pushIsExpired(PushPayloadObj pobj){
        // Decisions: a null payload is expired. A null parsed date counts as not expired. A date
        // ahead of now is not expired; for example, one minute ahead gives a positive difference
        // and returns false. A date at or before now, or one that fails to parse, is expired.
        boolean isExpired = true;
        if(pobj==null)
            return isExpired;
        try {
            Date date = Util.getSQLDateTime(pobj.getPushExpirationDate());
            //Considerar como nao expirado se a data veio null ou vazia!
            if (date == null) return false;
            //Uma vez que não é null, a informação de validade para recepção da mensagem tem fundamento!
            if (date.getTime() - System.currentTimeMillis() > 0) isExpired = false;
        } catch (Exception ignore){

        }
        return isExpired;
    }
    public static boolean isTXMWAMessagePush(PushPayloadObj pobj) {
        return pobj==null?false:PUSH_TYPE_TXM_WA_MESSAGE.equals(pobj.getPushType());
    }

    /***
     * Cria o objeto única mente do GCM!
     * @param remoteMessage
     * @return
     */
    public static PushPayloadObj createPushObj(RemoteMessage remoteMessage) {
        PushPayloadObj pobj = new PushPayloadObj();
        // Keys missing from the map leave the matching fields null. "dt" fills both the payload
        // date and the chat message date.
        Map<String, String> pushData = remoteMessage.getData();
        pobj.setDateTime(pushData.get("dt"));
        pobj.setId(pushData.get("id"));
        pobj.setLatitude(pushData.get("lat"));
        pobj.setLongitude(pushData.get("lng"));
        pobj.setRegistroCorrida(pushData.get("re"));
        pobj.setSolicitacaoId(pushData.get("sid"));
        pobj.setStatus(pushData.get("st"));
        pobj.setTicketStatus(pushData.get("stk"));
        pobj.setTipoEvento(pushData.get("tp"));
        pobj.setTipoFinalizacao(pushData.get("tf"));
        pobj.setDistanceKm(pushData.get("dkm"));
        pobj.setPushExpirationDate(pushData.get("expiration"));
        pobj.setMessage(pushData.get("message"));
        pobj.setPushType(pushData.get("pid"));
        pobj.setPontoApoio(pushData.get("pa"));
        pobj.setPosicaoFila(pushData.get("pf"));
        pobj.setTaxistaId(pushData.get("tid"));

        // Chat payloads get the message author, sequence and text that showChatNotification and
        // the sequence lookup in notificationMessageFromGCMArrived read. Other push types leave
        // these unset.
        if(isTXMWAMessagePush(pobj)){
            MensagemJson m = new MensagemJson();
            m.au = pushData.get("au");
            m.eu = false;
            m.dt = pushData.get("dt");
            m.sq = pushData.get("sq");
            m.tu = pushData.get("tu");
            m.tx = pushData.get("tx");
            pobj.setConversaId(pushData.get("cid"));
            pobj.setMensagemWAJson(m);
        }
        return pobj;
    }
}
