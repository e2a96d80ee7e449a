package com.obdefen.support.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>A wrapper for {@link android.content.SharedPreferences SharedPreferences} that encrypts the values it writes
 * and decrypts the values it reads. Keys can be encrypted as well.</p>
 * 
 * <p>This uses AES encryption, but of course is subject to attack if you keep the key in the code.</p>
 *
 * @see android.content.SharedPreferences
 */
@SuppressWarnings("unused")
public class EncryptedPrefs {
    /**
     * Cipher to use for encrypting values
     */
    private final Cipher encryptCipher;
    /**
     * Cipher to use for decrypting values
     */
    private final Cipher decryptCipher;
    /**
     * Cipher to use for encrypting keys
     */
    private final Cipher keyCipher;
    /**
     * Preferences instance to write to, read from
     */
    private final SharedPreferences prefs;
    /**
     * Should we encrypt keys as well?
     */
    private final boolean encryptKeys;

    /**
     * Construct an EncryptedPrefs
     * @param context Context to use
     * @param prefsName SharedPreferences file name
     * @param secretKey SharedPreferences secret key
     * @param encryptKeys should keys be encrypted, as well as values?
     */
    public EncryptedPrefs(final Context context, 
                          final String prefsName, 
                          final String secretKey, 
                          final boolean encryptKeys) {
        this(context, prefsName, secretKey, encryptKeys, false);
    }

    /**
     * Construct an EncryptedPrefs
     * @param context Context to use
     * @param prefsName SharedPreferences file name
     * @param secretKey SharedPreferences secret key
     * @param encryptKeys should keys be encrypted, as well as values?
     * @param forceLegacy should keys be encrypted in ECB mode instead of CBC mode?
     */
    public EncryptedPrefs(final Context context, 
                          final String prefsName, 
                          final String secretKey, 
                          final boolean encryptKeys, 
                          boolean forceLegacy) {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance(forceLegacy ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
            initCiphers(secretKey);

            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        }
        catch (final GeneralSecurityException | UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Generate a random string
     * @param length length of string to generate
     * @return the random string
     */
    public static String generateRandomString(int length) {
        final SecureRandom random = new SecureRandom();
        
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append((char) ('0' + random.nextInt('z' - '0' + 1)));
        }
        
        return builder.toString();
    }

    /**
     * Run a cipher on some input bytes
     * @param cipher cipher to run
     * @param input input bytes
     * @return resulting bytes
     */
    private static byte[] runCipher(final Cipher cipher, final byte[] input) {
        try {
            return cipher.doFinal(input);
        }
        catch (final Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Put an encrypted String into the user's Preferences.
     * 
     * @param key preference key to store the String under
     * @param plainText new value
     */
    private void putEncrypted(final String key, final String plainText) {
        final String encryptedText = encryptString(plainText, encryptCipher);
        prefs.edit().putString(key, encryptedText).apply();
    }

    /**
     * Transform a key (for querying, writing)
     * @param key original key
     * @return transformed key or original key if keys are set to not be encrypted
     */
    private String transformKey(final String key) { return encryptKeys ? encryptString(key, keyCipher) : key; }

    /**
     * Encrypt and encode a plaintext String with a Cipher
     * @param plainText String to encrypt
     * @return encoded, encrypted bytes
     */
    protected String encryptString(final String plainText, final Cipher myCipher) {
        final byte[] plainTextBytes;
        try {
            plainTextBytes = plainText.getBytes("UTF-8");
        }
        catch (final UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }

        final byte[] cipherBytes = runCipher(myCipher, plainTextBytes);
        return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
    }

    /**
     * Create the IV parameter for the CBC ciphers
     * @return IVParameterSpec
     */
    protected IvParameterSpec createIvSpec() {
        // IV must match the Encrypt Cipher block size
        byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy(("fldsjfodasjifudslfjdsaofshaufihadsf").getBytes(), 0,
                iv, 0, encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }

    /**
     * Init needed ciphers with needed SecretKey
     * @param secretKey secret key
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws java.security.InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    protected void initCiphers(final String secretKey) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException
    {
        final IvParameterSpec ivSpec = createIvSpec();
        final SecretKeySpec newKey = createKeySpec(secretKey);
        encryptCipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        keyCipher.init(Cipher.ENCRYPT_MODE, newKey, keyCipher.getAlgorithm().contains("CBC") ? ivSpec : null);
    }

    /**
     * Put an encrypted String into the user's Preferences.
     * 
     * @param key where to store the String. Encrypted if key encryption is enabled.
     * @param value for the key, or null to remove it
     */
    public void put(final String key, final String value) {
        if (value == null) {
            prefs.edit().remove(transformKey(key)).apply();
        }
        else {
            putEncrypted(transformKey(key), value);
        }
    }

    /**
     * Generate a secret key from a seed String
     * @param seed seed
     * @return SecretKeySpec
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     */
    protected SecretKeySpec createKeySpec(final String seed) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = deriveKeyBytes(seed);

        return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
    }

    /**
     * Derive secret key bytes from a String seed
     * @param seed seed
     * @return secretKeyBytes
     * @throws java.io.UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    protected byte[] deriveKeyBytes(final String seed) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Use SHA-256 to get a key
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(seed.getBytes("UTF-8"));
    }

    /**
     * Does the preferences contain a given key?
     * @param key key to test
     * @return has key / value pair?
     */
    public boolean contains(final String key) { return prefs.contains(transformKey(key)); }

    /**
     * Get encrypted String from user's preferences.
     * @param key where to find the String.
     * @return the String that was found stored at key, or null if no key found
     */
    public String getString(final String key) {
        if (prefs.contains(transformKey(key))) {
            return decryptString(prefs.getString(transformKey(key), ""));
        }
        else {
            return null;
        }
    }

    /**
     * Decrypt a String (from encrypted text)
     * @param encodedString encrypted text
     * @return the clear text
     */
    protected String decryptString(final String encodedString) {
        final byte[] cipherText = Base64.decode(encodedString, Base64.NO_WRAP);
        final byte[] clearText = runCipher(decryptCipher, cipherText);
        try {
            return new String(clearText, "UTF-8");
        }
        catch (final UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Unchecked wrapper for encryption and encoding failures.
     */
    public static class CryptoException extends RuntimeException {
        /**
         * Construct wrapper
         * @param ex exception to wrap
         */
        public CryptoException(final Throwable ex) {
            super(ex);
        }
    }
}
