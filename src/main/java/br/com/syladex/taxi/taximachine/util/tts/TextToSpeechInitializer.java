/*
 * Creates a TextToSpeech engine on construction, either the default engine or a given engine
 * package, and reports the outcome through the startup listener. The locale check runs in onInit,
 * after the engine has started. Callers should wait for a listener call before using the engine.
 * Depending on the language status, the listener is told of init failure, missing data, an
 * unsupported language, or success with the engine. installLanguageData opens the platform install
 * screen and can follow onRequireLanguageData.
 */
package br.com.syladex.taxi.taximachine.util.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;

import java.util.Locale;

/**
 * Inicializador do Text to Speech.
 *
 */
public class TextToSpeechInitializer {

    /**
     * Every init path calls the callback without a null check, so it must be non-null.
     */
    private final TextToSpeechStartupListener callback;

    private final Context context;

    private TextToSpeech tts;
    
    private Handler handler = null;

    public TextToSpeechInitializer(Context context, final Locale loc, String ttsPackageName, TextToSpeechStartupListener callback) {
        this.callback = callback;
        this.context = context;
        createTextToSpeech(loc, ttsPackageName);
    }

    /**
     * The constructor that takes an engine package exists from API 14. On older devices, or when
     * the package is null, the default engine is used.
     */
    private void createTextToSpeech(final Locale loc, String ttsPackageName) {
        // usa o motor informado quando a versao permite escolher o pacote
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                ttsPackageName != null) {

            tts = new TextToSpeech(context, new OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        setTextToSpeechSettings(loc);
                    } else {
                        callback.onFailedToInit();
                    }
                }
            }, ttsPackageName);
        } else {
            tts = new TextToSpeech(context, new OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        setTextToSpeechSettings(loc);
                    } else {
                        callback.onFailedToInit();
                    }
                }
            });
        }
    }

    /**
     * A null locale falls back to the device default.
     */
    private void setTextToSpeechSettings(Locale intendedLocale) {
        if (intendedLocale == null) intendedLocale = Locale.getDefault();
        int languageStatus = tts.isLanguageAvailable(intendedLocale);
        // Any status other than the five listed here calls no listener method.
        switch (languageStatus) {
            case TextToSpeech.LANG_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE: {
                // The language is set before the success callback, so the engine passed on already
                // uses the chosen locale.
                tts.setLanguage(intendedLocale);
                callback.onSuccessfulInit(tts);
            }
                break;
            case TextToSpeech.LANG_MISSING_DATA:
                callback.onRequireLanguageData();
                break;
            case TextToSpeech.LANG_NOT_SUPPORTED:
                callback.onLanguageNotSupported();
                break;
        }
    }

    public void setOnUtteranceCompleted(OnUtteranceCompletedListener whenDoneSpeaking) {
        int result = tts.setOnUtteranceCompletedListener(whenDoneSpeaking);
        if (result == TextToSpeech.ERROR) {

        }
    }

    /**
     * This opens the platform activity that installs missing TTS voice data through the stored
     * context.
     */
    public void installLanguageData() {
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        context.startActivity(installIntent);
    }


}
