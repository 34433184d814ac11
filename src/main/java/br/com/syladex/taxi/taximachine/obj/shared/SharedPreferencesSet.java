/*
 * Stores a Set<String> in SharedPreferences as JSON under a key, plus a companion entry "key#type"
 * that holds the set's concrete class name, so getStringSet can rebuild the same Set type with
 * Gson. putStringSet and removeStringSet return the editor for chaining and leave commit or apply
 * to the caller. All three methods return null for a null editor or preferences, and they do
 * nothing further for a null or empty key.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Set;

public class SharedPreferencesSet {

    private static final String SEPARADOR = "#";

    //----------------------------------------------------------------
    /**
     * Salva as configuracoes no sharedpreferences.
     */
    public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> instance) {
        if (editor == null) {
            return null;
        } else if (instance == null || instance.size() == 0 || key == null || "".equals(key)) {
            return editor;
        }
        Gson g = new Gson();
        String value = g.toJson(instance);
        // For example, key "abc" with a HashSet of "x" and "y" writes "abc#type" =
        // "java.util.HashSet" and "abc" = a JSON array of the two strings.
        editor.putString(key + SEPARADOR + "type", instance.getClass().getCanonicalName());
        editor.putString(key, value);
        return editor;
    }

    //----------------------------------------------------------------
    /**
     * Remove a propriedade key no sharedpreference.
     */
    public static SharedPreferences.Editor removeStringSet(SharedPreferences.Editor editor, String key) {
        if (editor == null) {
            return null;
        } else if (key == null || "".equals(key)) {
            return editor;
        }
        // Removes the value and its type entry together, so a later getStringSet returns def.
        return editor.remove(key).remove(key + SEPARADOR + "type");

    }

    //----------------------------------------------------------------
    /**
     * Carrega as configuracoes armazenadas em sharedpreferences.
     */
    public static Set<String> getStringSet(SharedPreferences pref, String key, Set<String> def) {
        if (pref == null) {
            return null;
        } else if (key == null || "".equals(key)) {
            return def;
        }
        String stringClass = pref.getString(key + SEPARADOR + "type", null);
        // Entries saved without a type entry are rebuilt as a TreeSet, so their elements come back
        // in sorted order.
        if (stringClass == null) {
            stringClass = "java.util.TreeSet";
        }
        Class<Set<String>> setClass;
        try {
            setClass = (Class<Set<String>>) Class.forName(stringClass);
        } catch (ClassNotFoundException e) {
            // A stored class name that cannot be loaded makes the method return def instead of
            // throwing.
            return def;
        }
        String value = pref.getString(key, null);
        if (value == null) {
            return def;
        }
        Gson g = new Gson();
        Set<String> result = g.fromJson(value, setClass);
        return result;
    }
}
