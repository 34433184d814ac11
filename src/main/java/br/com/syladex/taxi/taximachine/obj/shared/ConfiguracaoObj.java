/*
 * Loads and saves the push registration and the app version in SharedPreferences under keys
 * prefixed "ConfiguracaoObj_". carregar builds a new object from those keys, and salvar writes all
 * four values back. Setter changes stay in memory until salvar runs, and two instances loaded at
 * different times don't see each other's edits.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The app's stored configuration: the push registration and the app version it was made with.
 * Kept in "SHARED_PREFS" beside TaxiSetupObj; every carregar reads the preferences afresh.
 */
public class ConfiguracaoObj {

    private int version;
    /**
     * Built along with the object, so getRegistroServidor() never returns null, and carregar fills
     * its fields in place.
     */
    private RegistroServidor registroServidor = new RegistroServidor();

    /**
     * The push registration: its token (sent to the server as user_id), whether it is done, and
     * when it was last tried.
     */
    public static class RegistroServidor {
        private String token;
        private boolean gcmRegistroServidorOk;
        /**
         * Null when no attempt was ever recorded.
         */
        private Date ultimaTentativa;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean isGCMRegistroServidorOk() {
            return gcmRegistroServidorOk;
        }

        public void setGCMRegistroServidorOk(boolean ok) {
            this.gcmRegistroServidorOk = ok;
        }

        public void setUltimaTentativa(Date ultimaTentativa) {
            this.ultimaTentativa = ultimaTentativa;
        }
    }

    /**
     * Private, so instances come only from carregar.
     */
    private ConfiguracaoObj() { }

    public static ConfiguracaoObj carregar(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        ConfiguracaoObj c = new ConfiguracaoObj();
        // Missing keys give version 0, a null token, false, and no last attempt.
        c.version = pref.getInt("ConfiguracaoObj_version", 0);
        c.registroServidor.token = pref.getString("ConfiguracaoObj_token", null);
        c.registroServidor.gcmRegistroServidorOk = pref.getBoolean("ConfiguracaoObj_registroOk", false);
        // The stored 0 stands for "no date". A Date at epoch millisecond 0 would therefore read
        // back as null.
        long tentativa = pref.getLong("ConfiguracaoObj_ultimaTentativa", 0);
        c.registroServidor.ultimaTentativa = tentativa == 0 ? null : new Date(tentativa);
        return c;
    }

    public void salvar(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putInt("ConfiguracaoObj_version", version);
        editor.putString("ConfiguracaoObj_token", registroServidor.token);
        editor.putBoolean("ConfiguracaoObj_registroOk", registroServidor.gcmRegistroServidorOk);
        // The mirror of carregar: a null date is saved as 0.
        editor.putLong("ConfiguracaoObj_ultimaTentativa",
                registroServidor.ultimaTentativa == null ? 0 : registroServidor.ultimaTentativa.getTime());
        // commit() writes synchronously before returning, unlike apply(), so salvar blocks its
        // thread for the disk write.
        editor.commit();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Never null.
     */
    public RegistroServidor getRegistroServidor() {
        return registroServidor;
    }
}
