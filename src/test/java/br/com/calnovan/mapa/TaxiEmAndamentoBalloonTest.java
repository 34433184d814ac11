/*
 * Drives the in-progress ride balloon under Robolectric. A marker with an empty title gets no
 * window; otherwise the window shows the marker's title and snippet. A tap on its detail button,
 * dispatched to the map wrapper rather than the button, reaches the listener with the button's tag
 * only after the main looper has run on.
 */
package br.com.calnovan.mapa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.R;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TaxiEmAndamentoBalloonTest {

    @Test
    public void balaoEBotaoDeDetalhe() {
        Context ctx = RuntimeEnvironment.getApplication();
        // One-slot array, so the lambda can record the object handed to the listener.
        Object[] tag = {null};
        MapWrapperLayout mapa = new MapWrapperLayout(ctx);
        TaxiEmAndamentoBalloon balao = new TaxiEmAndamentoBalloon(ctx, (m, o) -> tag[0] = o, mapa);
        assertNull(balao.getInfoWindow(new Marker(null, "", "x")));

        View v = balao.getInfoWindow(new Marker(null, "Ana", "Rua XV"));
        assertEquals("Ana", ((TextView) v.findViewById(R.id.balloon_item_title)).getText().toString());
        assertEquals("Rua XV", ((TextView) v.findViewById(R.id.balloon_item_snippet)).getText().toString());
        View btn = v.findViewById(R.id.btnDetalhe);
        btn.setTag("7");
        // The window is measured and laid out by hand, so the button has real bounds for the touch
        // coordinates.
        v.measure(0, 0);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        float x = btn.getLeft() + 2, y = btn.getTop() + 2;
        mapa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapa.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Right after the tap the listener has not been called yet.
        assertNull(tag[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("7", tag[0]);
    }
}
