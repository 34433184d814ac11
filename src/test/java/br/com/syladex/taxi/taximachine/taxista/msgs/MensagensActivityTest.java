package br.com.syladex.taxi.taximachine.taxista.msgs;

import static br.com.syladex.taxi.taximachine.TesteApp.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.obj.json.ListaConversasObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import central.ServidorCentral;

/** The chat screen (DESIGN.md job 7): the conversation's messages, and one the driver sends. */
@RunWith(RobolectricTestRunner.class)
public class MensagensActivityTest {

    @Test
    public void listaEEnviaMensagens() throws Exception {
        limparSingletons();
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
            assertEquals("", texto.getText().toString());
        } finally {
            servidor.parar();
        }
    }
}
