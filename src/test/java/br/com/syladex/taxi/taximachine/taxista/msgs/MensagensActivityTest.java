/*
 * Runs MensagensActivity against a local ServidorCentral for the central's conversation, id 1. It
 * waits for the single stored welcome message, sends a text, and expects it listed under joao's
 * name with the field cleared. A Firebase push for conversation 2 then goes through
 * TxmFirebaseMessagingService and must raise a notification without adding to the open list.
 */
package br.com.syladex.taxi.taximachine.taxista.msgs;

import static br.com.syladex.taxi.taximachine.TesteApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.TxmFirebaseMessagingService;
import br.com.syladex.taxi.taximachine.obj.json.ListaConversasObj;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import central.ServidorCentral;

/**
 * The chat screen: the conversation's messages, one the driver sends, and a push
 * for another conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MensagensActivityTest {

    @Test
    public void listaEEnviaMensagens() throws Exception {
        limparSingletons();
        // Stopped in finally so port 8089 is freed even when an assertion fails.
        ServidorCentral servidor = ServidorCentral.iniciar(8089);
        try {
            logar("joao", "1234");
            ListaConversasObj.Conversa central = json(ListaConversasObj.Conversa.class, "{id:'1',nome:'Central'}");
            MensagensActivity tela = Robolectric.buildActivity(MensagensActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MensagensActivity.class)
                            .putExtra("br.com.syladex.taximachine", central)).setup().get();
            ListView lista = tela.findViewById(R.id.listMensagens);
            esperar(() -> lista.getCount() == 1);
            assertEquals("Central: Bem-vindo à central. Boas corridas!", lista.getItemAtPosition(0));

            EditText texto = tela.findViewById(R.id.edtMensagem);
            texto.setText("Cheguei ao ponto.");
            tela.findViewById(R.id.btnEnviar).performClick();
            esperar(() -> lista.getCount() == 2);
            assertEquals("joao: Cheguei ao ponto.", lista.getItemAtPosition(1));
            // An emptied field shows the send went through.
            assertEquals("", texto.getText().toString());

            // a message of another conversation: notified, not listed here
            Robolectric.buildService(TxmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("central",
                    Map.of("pid", "17", "au", "Maria", "cid", "2", "sq", "5", "message", "Alguém no ponto?")));
            // Idling the main looper runs what the push posted before the list count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, lista.getCount());
            NotificationManager nm = (NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is looked up by id 2, the same number as the push's cid.
            assertEquals("Maria: Alguém no ponto?", shadowOf(shadowOf(nm).getNotification(2)).getContentText().toString());
        } finally {
            servidor.parar();
        }
    }
}
