/*
 * Checks that EncryptedTokenStore saves a token so that a fresh instance on the same context can
 * read it back, and that the odt entry in odt_storage does not contain the plain token text. It
 * also checks that a stored value which cannot be decrypted loads as an empty string. Every load
 * uses a new store instance, so the result has to come from the preferences file and not from
 * memory.
 */
package com.zenratra.auth.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedTokenStoreTest {
    @Test
    public void saveThenLoadInANewStore() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", new EncryptedTokenStore(context).loadToken());
        new EncryptedTokenStore(context).saveToken("token-1");
        String stored = context.getSharedPreferences("odt_storage", 0).getString("odt", "");
        assertFalse(stored.contains("token-1"));
        assertEquals("token-1", new EncryptedTokenStore(context).loadToken());
    }

    @Test
    public void unreadableStoredValueLoadsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("odt_storage", 0).edit().putString("odt", "[\"AAAA\",\"AAAA\"]").commit();
        assertEquals("", new EncryptedTokenStore(context).loadToken());
    }
}
