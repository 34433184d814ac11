package br.com.syladex.taxi.taximachine.util.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import br.com.syladex.taxi.taximachine.R;

///**
// * Utilitario que trata o envio e entrega da mensagem sms.
// *
// * Exibe mensagem para o usuario
// *
// */
public class SMSSentReceiver extends BroadcastReceiver {

    /**
     * Shows a toast for the outcome of a send or delivery broadcast; getResultCode holds the
     * status set by SmsManager for this broadcast.
     */
    @Override
      public void onReceive(final Context context, Intent intent) {

        // obtem ação da transmissão
        String acao = intent.getAction();
        
        // Stays null when the action matches neither SendSMS constant.
        String msg = null;

        // obtem código de retorno da transmissão
        int resultado = getResultCode();

        // verifica se obteve sucesso
        if (resultado == Activity.RESULT_OK){

            // verifica se a ação é de envio de sms então exibe na tela o sucesso
            if(SendSMS.SENT_ACTION.equals(acao)) {
                msg = (String) context.getResources().getText(R.string.sms_enviado_sucesso);

            // verifica se a ação é de sms entregue então exibe na tela o sucesso
            } else if(SendSMS.DELIVERED_ACTION.equals(acao)) {
                msg = (String) context.getResources().getText(R.string.sms_entregue_sucesso);
            }
        }

        // verifica se obteve falha
        else {

            // se ação for por envio exibe falha mostrando a causa
            if(SendSMS.SENT_ACTION.equals(acao)) {

                // sem sinal
                if (resultado == SmsManager.RESULT_ERROR_NO_SERVICE || resultado == SmsManager.RESULT_ERROR_RADIO_OFF) {
                    msg = (String) context.getResources().getText(R.string.sms_enviado_falha_sem_sinal);

                } else {
                    msg = (String) context.getResources().getText(R.string.sms_enviado_falha);
                }

            // se ação for de entrega — exibe aviso que falhou
            } else if(SendSMS.DELIVERED_ACTION.equals(acao)) {
                msg = (String) context.getResources().getText(R.string.sms_entregue_falha);
            }
        }
        // Exibe um feedback para os usuarios desta ação  
        try {
           // Any exception while showing the toast is swallowed, so onReceive never throws.
           Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {

            // ignora
        }
      }
    }
