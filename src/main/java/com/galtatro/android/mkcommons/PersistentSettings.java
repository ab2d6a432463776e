/*
 * Stores settings in one private SharedPreferences file through a single shared instance,
 * resolving the file through Android.getApplication on every call. Booleans and strings go
 * straight in, while setObject uses Java serialization and Base64 to fit an object into a string
 * entry, and getObject reverses both steps and checks the class. Writes use apply, so later reads
 * in this process already see the new value.
 */
package com.galtatro.android.mkcommons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galtatro.commons.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key-value settings kept in the app's SharedPreferences. The preferences are looked up on each
 * call rather than cached, so they always belong to the Application that is running now.
 */
public class PersistentSettings {

    private static final String PREFERENCES_NAME = "PersistentSettings";

    private static final PersistentSettings instance = new PersistentSettings();

    public static PersistentSettings getInstance() {
        return instance;
    }

    /**
     * A null key is never stored, so it answers false.
     */
    public boolean hasKey(String key) {
        return key != null && getPreferences().contains(key);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false, the same as a stored false; hasKey tells them apart.
        return getPreferences().getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Stores a Serializable object as its serialized form, so getObject gives back an equal one.
     */
    public void setObject(String key, Object value) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream output = new ObjectOutputStream(bytes);
            // A value that is not Serializable throws ClassCastException here, which the catch
            // below does not handle; a null value is written as null, and getObject later answers
            // null for it.
            output.writeObject((Serializable) value);
            output.close();
            // NO_WRAP keeps the Base64 text on one line, and getObject decodes with the same flag.
            setString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            Log.error("Could not store object for key " + key + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * Null when the key is missing or the stored value is not of the given class.
     */
    public Object getObject(String key, Class<?> objectClass) {
        final String serialized = getString(key);
        if (serialized == null) {
            return null;
        }
        try {
            final ObjectInputStream input =
                    new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serialized, Base64.NO_WRAP)));
            final Object value = input.readObject();
            input.close();
            // The class check also turns a stored null into a null result, because
            // isInstance(null) is false.
            return objectClass.isInstance(value) ? value : null;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Log.error("Could not read object for key " + key + ": " + e.getLocalizedMessage());
            return null;
        }
    }

    public void removeItemForKey(String key) {
        getPreferences().edit().remove(key).apply();
    }

    private SharedPreferences getPreferences() {
        return Android.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
