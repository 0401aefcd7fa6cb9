/*
 * Keeps one token encrypted in private SharedPreferences under the key "odt". saveToken encrypts
 * through CipherHelper and stores the two parts of the result as a two-element JSON array.
 * loadToken reverses that: it reads the array, Base64-decodes the first element and hands both
 * parts back to CipherHelper.decrypt. Both methods catch every exception and report it through
 * Reporter instead of throwing. So a failed save keeps the previous stored value, and a failed or
 * missing load yields an empty string.
 */
package com.zenratra.auth.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.zenratra.auth.crypto.CipherHelper;
import com.zenratra.auth.errors.ExceptionInfo;
import com.zenratra.auth.reporting.ErrorCategory;
import com.zenratra.auth.reporting.ErrorReason;
import com.zenratra.auth.reporting.Reporter;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

public final class EncryptedTokenStore {
    /**
     * Shared by saveToken and loadToken, so whatever it encrypts must be something its decrypt can
     * undo.
     */
    public final CipherHelper cipher;
    public final SharedPreferences prefs;

    public EncryptedTokenStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the "odt_storage" file.
        this.prefs = context.getSharedPreferences("odt_storage", 0);
        this.cipher = new CipherHelper();
    }

    public void saveToken(String token) {
        try {
            Pair pair = cipher.encrypt(token);
            JSONArray array = new JSONArray();
            // Order matters: loadToken treats index 0 as Base64 text to decode and index 1 as the
            // cipher text, so pair.first must be the Base64 part.
            array.put(pair.first).put(pair.second);
            // apply() writes to disk in the background, so a read straight after still sees the
            // new value in memory.
            prefs.edit().putString("odt", array.toString()).apply();
        } catch (IOException | NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // On any failure nothing is written, so an older stored token, if any, stays in place.
            Reporter.report(ErrorCategory.ENCRYPTION_EXCEPTION, ExceptionInfo.fromException(e, ErrorReason.FAILED_STORE_ENCRYPTED_DATA));
        } catch (Exception e) {
            Reporter.report(ErrorCategory.ENCRYPTION_EXCEPTION, ExceptionInfo.fromException(e, ErrorReason.FAILED_STORE_ENCRYPTED_DATA));
        }
    }

    public String loadToken() {
        String string = this.prefs.getString("odt", null);
        // Both "no token saved" and "empty stored value" come back as "", the same value the error
        // paths return.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            JSONArray array = new JSONArray(string);
            String encodedBytes = array.getString(0);
            String cipherText = array.getString(1);
            // Flag 0 is Base64.DEFAULT, which must match how the first element was encoded.
            return this.cipher.decrypt(cipherText, Base64.decode(encodedBytes, 0));
        } catch (IOException | NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Malformed JSON or a missing array index also ends here as a JSONException.
            Reporter.report(ErrorCategory.ENCRYPTION_EXCEPTION, ExceptionInfo.fromException(e, ErrorReason.FAILED_EXTRACT_ENCRYPTED_DATA));
            return "";
        } catch (Exception e) {
            Reporter.report(ErrorCategory.ENCRYPTION_EXCEPTION, ExceptionInfo.fromException(e, ErrorReason.FAILED_EXTRACT_ENCRYPTED_DATA));
            return "";
        }
    }
}
