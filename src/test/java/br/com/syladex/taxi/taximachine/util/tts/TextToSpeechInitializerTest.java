/*
 * Checks that TextToSpeechInitializer reports success and sets the language when the engine has
 * the requested locale, and reports not-supported when it does not. The listener records each
 * callback by name in chamadas.
 */
package br.com.syladex.taxi.taximachine.util.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechInitializerTest {

    private final List<String> chamadas = new ArrayList<>();
    /**
     * Set by onSuccessfulInit, so the test can compare it with the engine the shadow created.
     */
    private TextToSpeech iniciado;

    @Test
    public void iniciaComOIdiomaDisponivelEAvisaQuandoNaoHa() {
        Locale ptBR = new Locale("pt", "BR");
        // Only pt-BR is registered as available, so Japanese below is not.
        ShadowTextToSpeech.addLanguageAvailability(ptBR);

        iniciar(ptBR);
        assertEquals("[sucesso]", chamadas.toString());
        assertSame(ShadowTextToSpeech.getLastTextToSpeechInstance(), iniciado);
        assertEquals(ptBR, shadowOf(iniciado).getCurrentLanguage());

        // Cleared so the second run's callbacks are checked on their own.
        chamadas.clear();
        iniciar(Locale.JAPAN);
        assertEquals("[naoSuportado]", chamadas.toString());
    }

    /**
     * Creates the initializer with a null third argument and a recording listener, then calls the
     * newest engine's onInit with SUCCESS directly, so every callback has run before this method
     * returns.
     */
    private void iniciar(Locale loc) {
        new TextToSpeechInitializer(RuntimeEnvironment.getApplication(), loc, null, new TextToSpeechStartupListener() {
            public void onLanguageNotSupported() { chamadas.add("naoSuportado"); }
            public void onRequireLanguageData() { chamadas.add("semDados"); }
            public void onFailedToInit() { chamadas.add("falha"); }
            public void onSuccessfulInit(TextToSpeech tts) { chamadas.add("sucesso"); iniciado = tts; }
        });
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }
}
