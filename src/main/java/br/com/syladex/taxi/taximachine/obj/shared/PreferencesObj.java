package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The driver's settings from the default preferences.
 */
public class PreferencesObj {

    private final boolean popupMessages;

    private PreferencesObj(boolean popupMessages) {
        this.popupMessages = popupMessages;
    }

    /**
     * Reads the preferences as they are now.
     */
    public static PreferencesObj getInstance(Context ctx) {
        return new PreferencesObj(PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean("pref_popup_messages", false));
    }

    /**
     * Whether a chat message opens the chat screen at once.
     */
    public boolean isPopupMessages() {
        return popupMessages;
    }
}
