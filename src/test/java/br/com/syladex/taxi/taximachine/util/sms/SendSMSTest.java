/*
 * Checks which toast appears for each SMS result. Ordered broadcasts with SendSMS's sent and
 * delivered actions carry a success code, a no-service code, a generic failure code and a canceled
 * delivery code, and each must show its own string resource.
 */
package br.com.syladex.taxi.taximachine.util.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.syladex.taxi.taximachine.R;

@RunWith(RobolectricTestRunner.class)
public class SendSMSTest {

    @Test
    public void mostraOResultadoDoEnvioEDaEntrega() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.sms_enviado_sucesso),
                toastDe(app, SendSMS.SENT_ACTION, Activity.RESULT_OK));
        assertEquals(app.getString(R.string.sms_enviado_falha_sem_sinal),
                toastDe(app, SendSMS.SENT_ACTION, SmsManager.RESULT_ERROR_NO_SERVICE));
        assertEquals(app.getString(R.string.sms_enviado_falha),
                toastDe(app, SendSMS.SENT_ACTION, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
        assertEquals(app.getString(R.string.sms_entregue_falha),
                toastDe(app, SendSMS.DELIVERED_ACTION, Activity.RESULT_CANCELED));
    }

    /**
     * Clears the recorded toasts and sends the broadcast with the given code as its initial
     * result. It then idles the main looper so the receiver runs, and returns the newest toast
     * text, or null if none was shown.
     */
    private static String toastDe(Application app, String acao, int resultado) {
        ShadowToast.reset();
        app.sendOrderedBroadcast(new Intent(acao), null, null, null, resultado, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
