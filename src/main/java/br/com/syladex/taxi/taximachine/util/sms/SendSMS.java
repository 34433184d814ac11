package br.com.syladex.taxi.taximachine.util.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Utilitario que trata o envio da mensagem sms.
 * 
 */
public class SendSMS {

    // variaveis utilizadas para tratar os retornos
    public static final String SENT_ACTION = "br.com.syladex.taxi.taximachine.util.sms_enviado";

    public static final String DELIVERED_ACTION = "br.com.syladex.taxi.taximachine.util.sms_entregue";

    /**
     * Created lazily on the first getInstance call.
     */
    private static SendSMS instance;

    /**
     * Realiza a chamada a instancia deste objeto.
     * 
     */
    public static SendSMS getInstance() {
        if (instance == null) {
            instance = new SendSMS();
        }
        return instance;
    }

    /**
     * Envia a SMS, considerando numero de telefone e texto.
     * 
     */
    public void sendSMS(Context ctx, String numero, String texto) {

        SmsManager smsManager = SmsManager.getDefault();

        // chama broadcast ao enviar a SMS
        Intent receiverEnviado = new Intent(SendSMS.SENT_ACTION);
        // Distinct request codes and actions keep the send and delivery PendingIntents apart;
        // FLAG_UPDATE_CURRENT reuses the same one on every send.
        PendingIntent pitEnviado = PendingIntent.getBroadcast(ctx, 5,
                receiverEnviado, PendingIntent.FLAG_UPDATE_CURRENT);

        // chama broadcast ao entregar a SMS
        Intent receiverEntregue = new Intent(SendSMS.DELIVERED_ACTION);
        PendingIntent pitEntregue = PendingIntent.getBroadcast(ctx, 6,
                receiverEntregue, PendingIntent.FLAG_UPDATE_CURRENT);

        // envia sms
        smsManager.sendTextMessage(numero, null, texto, pitEnviado, pitEntregue);

    }
}
