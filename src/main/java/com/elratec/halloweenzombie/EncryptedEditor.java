/*
 * Editor handed out by EncryptedPreferences that wraps one editor of the underlying preferences.
 * Boolean, float, int, long and string puts turn the value into its text form, pass it through
 * owner.encrypt and store the result as a string under the unchanged key, so the underlying file
 * holds only strings. clear, remove, apply and commit forward straight to the wrapped editor.
 */
package com.elratec.halloweenzombie;

import android.content.SharedPreferences;

import java.util.Set;

public class EncryptedEditor implements SharedPreferences.Editor {

    final EncryptedPreferences owner;
    protected SharedPreferences.Editor delegate;

    public EncryptedEditor(EncryptedPreferences encryptedPreferences) {
        owner=encryptedPreferences;
        // One delegate is taken per EncryptedEditor, so puts on this editor are batched and
        // written only when commit or apply is called on it.
        delegate=encryptedPreferences.preferences.edit();
    }

    @Override
    public void apply() {
        delegate.apply();
    }

    @Override
    public EncryptedEditor clear() {
        delegate.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // Returns the wrapped commit's success flag unchanged.
        return delegate.commit();
    }


    @Override
    public EncryptedEditor putBoolean(String key, boolean value) {
        delegate.putString(key, owner.encrypt(Boolean.toString(value)));
        return this;
    }

    @Override
    public EncryptedEditor putFloat(String key, float value) {
        delegate.putString(key, owner.encrypt(Float.toString(value)));
        return this;
    }

    @Override
    public EncryptedEditor putInt(String key, int value) {
        // For example, putInt("k", 5) stores encrypt("5") as a string, not as an int.
        delegate.putString(key, owner.encrypt(Integer.toString(value)));
        return this;
    }

    @Override
    public EncryptedEditor putLong(String key, long value) {
        delegate.putString(key, owner.encrypt(Long.toString(value)));
        return this;
    }

    @Override
    public EncryptedEditor putString(String key, String value) {
        delegate.putString(key, owner.encrypt(value));
        return this;
    }

    @Override
    public EncryptedEditor remove(String key) {
        delegate.remove(key);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String s, Set<String> set) {
        return null;
    }
}
