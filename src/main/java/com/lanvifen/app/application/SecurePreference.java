/*
 * Wraps a private SharedPreferences file so that every stored value is a Base64 string of AES
 * output, and every key as well when encryptKeys is set. The constructor builds three ciphers from
 * one key, taken as the SHA-256 of the given string: two CBC ciphers that share the IV from getIv
 * handle values, and an ECB cipher handles keys. The nested Editor writes every type as an
 * encrypted string, and the typed getters decrypt and parse it back, so they expect entries that
 * were written through this class. getAll returns the stored map as it is, without decrypting.
 */
package com.lanvifen.app.application;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure implementation of SharedPreferences.
 * Uses AES/ECB/PKCS5Padding transformation for encrypted keys.
 */
public class SecurePreference implements SharedPreferences {
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    /**
     * Created lazily by edit and reused afterwards, so all callers share one platform editor;
     * volatile supports the double-checked creation in edit.
     */
    private volatile Editor editor;

    private final SharedPreferences preferences;
    /**
     * The three ciphers are set up once in initCiphers and reused for every call; convert locks
     * each one while it is in use.
     */
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;
    /**
     * When true, key names are stored encrypted, and every lookup encrypts the plain name the same
     * way before searching.
     */
    private final boolean encryptKeys;

    /**
     * Instantiate SecurePreference.
     *
     * @param context
     *          to access system shared preferences.
     * @param preferenceName
     *          to access system shared preferences.
     * @param secureKey
     *          to encrypt / decrypt values.
     */
    public SecurePreference(Context context, String preferenceName, String secureKey, boolean encryptKeys) throws SecurePreferencesException {

        // Cipher and encoding failures are rethrown as the unchecked SecurePreferencesException.
        try {
            writer = Cipher.getInstance(TRANSFORMATION);
            reader = Cipher.getInstance(TRANSFORMATION);
            keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);

            initCiphers(secureKey);

            preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    /**
     * writer and reader share the same key and IV, so decrypt reverses encrypt. keyWriter gets no
     * IV because ECB takes none.
     */
    protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec ivParameterSpec = getIv();
        SecretKeySpec secretKey = getSecretKey(secureKey);

        writer.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    protected IvParameterSpec getIv() {
        // The IV is one block long (16 bytes for AES) and is copied from the start of the
        // literal's default-charset bytes; the literal must have at least that many bytes or
        // arraycopy throws.
        byte[] iv = new byte[writer.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(key);
        // SHA-256 always yields 32 bytes, so the key is 256 bits whatever the length of the input
        // string.
        return new SecretKeySpec(keyBytes, TRANSFORMATION);
    }

    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        return md.digest(key.getBytes(CHARSET));
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    private String toKey(String key) {
        // The ECB cipher with a fixed key gives the same output for the same name every time,
        // which lets contains and the getters find entries that were written earlier.
        return encryptKeys ? encrypt(key, keyWriter) : key;
    }

    protected String encrypt(String value, Cipher writer) throws SecurePreferencesException {
        byte[] secureValue;
        try {
            secureValue = convert(writer, value.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        return Base64.encodeToString(secureValue, Base64.NO_WRAP);
    }

    protected String decrypt(String securedEncodedValue) {
        // Reverses encrypt: Base64 decode, then CBC decrypt. Input that encrypt did not produce
        // makes convert throw SecurePreferencesException.
        byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] value = convert(reader, securedValue);
        try {
            return new String(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    private static byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferencesException {
        // A cipher keeps state between calls, so one instance serves one thread at a time.
        try {
            synchronized (cipher) {
                return cipher.doFinal(bs);
            }
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        // If the entry is absent, the caller's default comes back untouched; if it is present, the
        // stored text is decrypted and the default is not used.
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), defaultValue);
            defaultValue = decrypt(securedEncodedValue);
        }
        return defaultValue;
    }

    @TargetApi(11)
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        if (preferences.contains(toKey(key))) {
            // Each value was encrypted on its own by putStringSet.
            defaultValues = new HashSet<String>();
            for (String securedEncodedValue : preferences.getStringSet(toKey(key), null)) {
                defaultValues.add(decrypt(securedEncodedValue));
            }
        }
        return defaultValues;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), null);
            // Numbers make a round trip through text: putInt(5) stores the encryption of "5",
            // which decrypts to "5" and parses to 5. Decrypted text that is not a number throws
            // NumberFormatException.
            defaultValue = Integer.valueOf(decrypt(securedEncodedValue));
        }
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), null);
            defaultValue = Long.parseLong(decrypt(securedEncodedValue));
        }
        return defaultValue;
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), null);
            defaultValue = Float.parseFloat(decrypt(securedEncodedValue));
        }
        return defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), null);
            // Boolean.parseBoolean returns false for any text other than "true" in any case, so
            // this parse never throws.
            defaultValue = Boolean.parseBoolean(decrypt(securedEncodedValue));
        }
        return defaultValue;
    }

    @Override
    public boolean contains(String s) {
        // Callers pass the plain name; toKey encrypts it first when key encryption is on.
        return preferences.contains(toKey(s));
    }

    @Override
    public Editor edit() {
        // Double-checked locking: the outer check skips the lock once the editor exists, and the
        // inner check stops two threads that both saw null from each creating an editor.
        if (editor == null) {
            synchronized (this) {
                if (editor == null) {
                    editor = new Editor();
                }
            }
        }
        return editor;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // Listeners are called with the names as stored, which are the encrypted ones when
        // encryptKeys is set.
        preferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Wraps one platform editor. Its put methods encrypt values, and keys when enabled, before
     * passing them on, and return this editor so that chained calls encrypt too.
     */
    public class Editor implements SharedPreferences.Editor {
        SharedPreferences.Editor editor;

        {
            // Instance initializer: each Editor wraps the one platform editor it obtains when it
            // is created.
            editor = preferences.edit();
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            // A null value removes the entry instead of being encrypted.
            if (value == null) {
                editor.remove(toKey(key));
            } else {
                String secureValueEncoded = encrypt(value, writer);
                editor.putString(toKey(key), secureValueEncoded);
            }
            return this;
        }

        @TargetApi(11)
        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            // Each member is encrypted on its own, which is how getStringSet decrypts them; a null
            // values argument throws at values.size().
            HashSet<String> encryptedValues = new HashSet<String>(values.size());

            for (String str : values) {
                encryptedValues.add(encrypt(str, writer));
            }

            editor.putStringSet(toKey(key), encryptedValues);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            // Stored as encrypted decimal text, not as an int, so only this class's getInt can
            // read it back.
            editor.putString(toKey(key), encrypt(String.format("%d", value), writer));
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            editor.putString(toKey(key), encrypt(String.format("%d", value), writer));
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            editor.putString(toKey(key), encrypt(String.valueOf(value), writer));
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            editor.putString(toKey(key), encrypt(String.valueOf(value), writer));
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String s) {
            editor.remove(toKey(s));
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            // Clears the whole underlying file, including any entries that were not written
            // through this wrapper.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // commit writes synchronously and reports success, while apply below writes in the
            // background and returns nothing.
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }

    /**
     * The unchecked exception that this class throws for every cipher or encoding failure.
     */
    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable e) {
            super(e);
        }
    }
}
