/*
 * AES-GCM for EncryptedTokenStore. The key is kept in the Android key store (alias "odt_key") where
 * the device has one; a host without it gets a key made for this process only.
 */
package com.zenratra.auth.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Instances keep no state of their own; every encrypt and decrypt fetches the key through the
 * static key method.
 */
public class CipherHelper {
    private static final String ALIAS = "odt_key";
    /**
     * This fallback key exists only in memory, so text encrypted with it cannot be decrypted after
     * the process restarts.
     */
    private static SecretKey processKey;

    /**
     * Synchronized so two threads cannot both find the alias missing and each generate a key, or
     * both create the fallback key.
     */
    private static synchronized SecretKey key() throws Exception {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store must be loaded, with a null parameter, before aliases can be
            // queried.
            store.load(null);
            if (!store.containsAlias(ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                // The first call creates the key inside the key store; later calls fetch it by
                // alias below.
                return generator.generateKey();
            }
            return (SecretKey) store.getKey(ALIAS, null);
        } catch (java.security.KeyStoreException e) {
            if (processKey == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                processKey = generator.generateKey();
            }
            return processKey;
        }
    }

    /** Returns (Base64 IV, Base64 cipher text). */
    public Pair<String, String> encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher picks a random one; that IV has to be returned with the
        // text, because decrypt needs the same bytes.
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return new Pair<>(Base64.encodeToString(cipher.getIV(), Base64.DEFAULT), Base64.encodeToString(out, Base64.DEFAULT));
    }

    public String decrypt(String cipherText, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The caller passes the IV already decoded from Base64, while cipherText is still Base64.
        // A changed text, a wrong IV or a different key makes doFinal throw, because the GCM tag
        // will not match.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
