/*
 * Round-trips a String set through SharedPreferencesSet. The set is written and committed, read
 * back equal and as a HashSet, and a key that was never written yields the default passed in.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesSetTest {

    @Test
    public void guardaELeOConjuntoEDaOPadraoSemChave() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>();
        ids.add("101");
        ids.add("202");
        SharedPreferencesSet.putStringSet(prefs.edit(), "rejeitados", ids).commit();

        Set<String> lido = SharedPreferencesSet.getStringSet(prefs, "rejeitados", null);
        assertEquals(ids, lido);
        // The exact class is checked, not just equality, so callers get a HashSet they can change.
        assertEquals(HashSet.class, lido.getClass());

        Set<String> padrao = Collections.emptySet();
        // assertSame proves the very default object is returned for a missing key, not a copy.
        assertSame(padrao, SharedPreferencesSet.getStringSet(prefs, "outra", padrao));
    }
}
