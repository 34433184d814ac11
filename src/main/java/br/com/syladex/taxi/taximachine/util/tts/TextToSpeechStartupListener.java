/*
 * Receives TextToSpeechInitializer's result: a failure kind, or success with an engine set to the
 * chosen locale.
 */
package br.com.syladex.taxi.taximachine.util.tts;

import android.speech.tts.TextToSpeech;

/**
 * Inicializa o Text to Speech.
 *
 */
public interface TextToSpeechStartupListener {

    public void onLanguageNotSupported();

    public void onRequireLanguageData();

    public void onFailedToInit();

    public void onSuccessfulInit(TextToSpeech tts);

}
