/*
 * Holds one shared SoundPool with a click sound and a call sound, loaded once by prepareFXSound,
 * plus small device helpers for notifications, connectivity, the mock-location setting and the
 * soft keyboard. At most one looping call stream is tracked in streamLoop. loopTaxiSound stops the
 * previous loop before starting a new one, and eliminarLoopSom stops the loop and resets the id to
 * 0.
 */
package br.com.syladex.taxi.taximachine.util;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.syladex.taxi.taximachine.R;

public class ManagerUtil {

    private static SoundPool sons;
    private static int somClique;
    private static int somChamada;
    /** The stream of the sound playing in a loop, 0 when none. */
    private static int streamLoop;

    /**
     * Plays the click when a button is pressed; the touch goes on to the button.
     */
    public static final View.OnTouchListener touchListenerSoundButton = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Before the sounds are prepared, a press plays nothing. Returning false leaves the
            // event unconsumed, so the view still handles it.
            if (event.getAction() == MotionEvent.ACTION_DOWN && sons != null) {
                sons.play(somClique, 1f, 1f, 1, 0, 1f);
            }
            return false;
        }
    };

    /**
     * Loads the app's sounds once.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void prepareFXSound(Context ctx) {
        if (sons == null) {
            // Up to two streams can play at once on the music stream, so the click can sound over
            // the call loop.
            sons = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            // The application context is used, so the pool does not keep the calling screen.
            Context app = ctx.getApplicationContext();
            somClique = sons.load(app, R.raw.clique, 1);
            somChamada = sons.load(app, R.raw.chamada_taxi, 1);
        }
    }

    /**
     * The call sound, once.
     */
    public static void callTaxiSound(Context ctx) {
        prepareFXSound(ctx);
        sons.play(somChamada, 1f, 1f, 1, 0, 1f);
    }

    /**
     * The call sound over and over, until eliminarLoopSom.
     */
    public static synchronized void loopTaxiSound(Context ctx) {
        prepareFXSound(ctx);
        eliminarLoopSom();
        // A loop count of -1 repeats until the stream is stopped, and the stream id is kept for
        // eliminarLoopSom.
        streamLoop = sons.play(somChamada, 1f, 1f, 1, -1, 1f);
    }

    public static synchronized void eliminarLoopSom() {
        if (sons != null && streamLoop != 0) {
            sons.stop(streamLoop);
        }
        // streamLoop is reset even when nothing was playing, so a later call never stops an old
        // stream.
        streamLoop = 0;
    }

    public static void cancelAllNotification(Context ctx) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * The developer setting that allows mock locations (read below API 23).
     */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationOn(Context ctx) {
        String v = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // Any value other than an absent one or "0" counts as on.
        return v != null && !"0".equals(v);
    }

    public static void showSoftKeyboard(Context ctx, View view) {
        // Focus is requested first, because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
