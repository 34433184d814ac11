/*
 * Shows the one conversation passed in the intent and keeps it current by fetching the messages
 * after the last sequence number seen, both on resume and after each message the driver sends.
 * Pushed messages for this conversation are added directly while the screen is registered with the
 * message controller, between onResume and onPause. Pushes for other conversations become
 * notifications. adicionar is the single entry point for both fetched and pushed messages, and it
 * uses ultima to drop ones already shown, so a numbered message that arrives both ways appears
 * once.
 */
package br.com.syladex.taxi.taximachine.taxista.msgs;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.BaseFragmentActivity;
import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.syladex.taxi.taximachine.obj.json.EnviarMensagemObj;
import br.com.syladex.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.syladex.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.syladex.taxi.taximachine.obj.json.MensagemJson;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.servico.mensageria.EnviarMensagemService;
import br.com.syladex.taxi.taximachine.servico.mensageria.ListaMensagensService;
import br.com.syladex.taxi.taximachine.util.Util;

import java.io.Serializable;

/**
 * The chat of one conversation: its messages, the ones pushed while it is open, and the driver's
 * own.
 */
public class MensagensActivity extends BaseFragmentActivity implements IChatReceiver {

    private ListaConversasObj.Conversa conversa;
    private ArrayAdapter<String> mensagens;
    /**
     * The highest sequence number shown, kept as text. It starts at "0", so any message with a
     * positive sq is accepted.
     */
    private String ultima = "0";
    private EditText edtMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagens);
        // The conversation comes from this intent extra; the screen takes its id and name from it.
        conversa = (ListaConversasObj.Conversa) getIntent().getSerializableExtra("br.com.syladex.taximachine");
        ((TextView) findViewById(R.id.txtTitulo)).setText(conversa.getNome());
        mensagens = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listMensagens)).setAdapter(mensagens);
        edtMensagem = (EditText) findViewById(R.id.edtMensagem);
        findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loggedOut) {
            // Registering here and removing in onPause limits direct pushes to the time the chat
            // is visible.
            mc.addClientReceiver(this);
            // Each resume fetches whatever arrived after ultima, which covers messages pushed
            // while the screen was paused.
            buscarMensagens();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mc.removeClientReceiver(this);
    }

    /**
     * Fetches the messages after the last one shown.
     */
    private void buscarMensagens() {
        ListaMensagensService serv = new ListaMensagensService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // A missing or unsuccessful answer is dropped without a message, and the next
                // fetch starts from the same ultima.
                if (resposta != null && ((ListaMensagensObj) resposta).isSuccess()) {
                    for (MensagemJson m : ((ListaMensagensObj) resposta).getResponse()) {
                        adicionar(m);
                    }
                }
            }
        });
        ListaMensagensObj obj = new ListaMensagensObj();
        obj.setConversa_id(conversa.getId());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUltima(ultima);
        // Runs without a progress indicator.
        serv.setShowProgress(false);
        serv.enviar(obj);
    }

    private void adicionar(MensagemJson m) {
        // A message whose sq is not above ultima is already shown. With ultima "7", sq "7" or "5"
        // is dropped, while "8" is added and becomes the new ultima. A message with no sq skips
        // the check and is always added.
        if (!Util.ehVazio(m.sq) && Integer.parseInt(m.sq) <= Integer.parseInt(ultima)) {
            return;
        }
        if (!Util.ehVazio(m.sq)) {
            ultima = m.sq;
        }
        // Each line reads as the author, a colon and the text.
        mensagens.add(m.au + ": " + m.tx);
    }

    private void enviar() {
        // Text that is blank after trimming sends nothing.
        String texto = edtMensagem.getText().toString().trim();
        if (Util.ehVazio(texto)) {
            return;
        }
        EnviarMensagemService serv = new EnviarMensagemService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null && ((EnviarMensagemObj) resposta).isSuccess()) {
                    // On success the field is cleared, and the sent message comes back through a
                    // fetch rather than being added here.
                    edtMensagem.setText("");
                    buscarMensagens();
                } else if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(MensagensActivity.this, msgErro);
                }
            }
        });
        EnviarMensagemObj obj = new EnviarMensagemObj();
        obj.setConversa_id(conversa.getId());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setTx(texto);
        serv.enviar(obj);
    }

    @Override
    public void notificationCallback(Object obj) {
        if (obj instanceof PushPayloadObj) {
            // Only a push whose conversation id equals this one's is added. A null id here sends
            // every push to the notifications.
            if (conversa.getId() != null && conversa.getId().equals(((PushPayloadObj) obj).getConversaId())) {
                adicionar(((PushPayloadObj) obj).getMensagemWAJson());
            } else {
                // Another conversation's message is notified, as when no chat is open.
                mc.showChatNotification((PushPayloadObj) obj);
            }
        }
    }
}
