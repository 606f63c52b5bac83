/*
 * Checks the storage helpers against Robolectric's shared preferences and the keystore provider
 * that UnityHost installs. SharedPreferencesHelper is tried per value type and per file name.
 * AesKeyStoreHelper passwords are checked for being stored encrypted and kept apart per alias.
 * AesKeyStoreUtil's output is altered to show that a failed decryption yields an empty string.
 */
package com.telrotra.shooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void startGame() throws Exception {
        // Installs the test keystore provider and launches MainActivity before any helper is
        // called.
        UnityHost.start();
    }

    @Test
    public void preferencesGiveBackEachTypeOrTheDefault() {
        assertTrue(SharedPreferencesHelper.saveData("name", "ann", "game"));
        assertTrue(SharedPreferencesHelper.saveData("level", 7, "game"));
        assertTrue(SharedPreferencesHelper.saveData("sound", true, "game"));
        assertTrue(SharedPreferencesHelper.saveData("volume", 0.5f, "game"));
        // 1L << 40 does not fit in an int, so this shows that longs are kept as longs.
        assertTrue(SharedPreferencesHelper.saveData("score", 1L << 40, "game"));

        assertEquals("ann", SharedPreferencesHelper.getData("name", "", "game"));
        assertEquals(7, SharedPreferencesHelper.getData("level", 0, "game"));
        assertEquals(true, SharedPreferencesHelper.getData("sound", false, "game"));
        // getData returns an Object, so the boxed Float is compared with equals: exactly 0.5f,
        // with no tolerance.
        assertEquals(0.5f, SharedPreferencesHelper.getData("volume", 0f, "game"));
        assertEquals(1L << 40, SharedPreferencesHelper.getData("score", 0L, "game"));
        assertEquals(3, SharedPreferencesHelper.getData("never", 3, "game"));
    }

    @Test
    public void removeAndClearActOnTheirFileOnly() {
        SharedPreferencesHelper.saveData("a", "1", "first");
        SharedPreferencesHelper.saveData("b", "2", "first");
        SharedPreferencesHelper.saveData("a", "3", "second");

        assertTrue(SharedPreferencesHelper.remove("a", "first"));
        assertFalse(SharedPreferencesHelper.contains("a", "first"));
        // Only b is left in first after a is removed there, while second keeps its own a.
        assertEquals(1, SharedPreferencesHelper.getAll("first").size());
        assertTrue(SharedPreferencesHelper.contains("a", "second"));

        assertTrue(SharedPreferencesHelper.clear("first"));
        assertTrue(SharedPreferencesHelper.getAll("first").isEmpty());
        assertEquals("3", SharedPreferencesHelper.getAll("second").get("a"));
    }

    @Test
    public void passwordsAreStoredEncryptedPerAliasUntilDeleted() {
        assertTrue(AesKeyStoreHelper.savePassword("secret", "account", "ann"));
        assertTrue(AesKeyStoreHelper.savePassword("other", "account", "bob"));

        // The encrypted text sits in the preferences file named by the alias, under the given key,
        // which is why ann and bob never clash.
        String stored = (String) SharedPreferencesHelper.getData("account", "", "ann");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("secret"));
        assertEquals("secret", AesKeyStoreHelper.getPassword("account", "ann"));
        assertEquals("other", AesKeyStoreHelper.getPassword("account", "bob"));

        assertTrue(AesKeyStoreHelper.deletePassword("account", "ann"));
        // A deleted or never-saved password reads back as the empty string, not null.
        assertEquals("", AesKeyStoreHelper.getPassword("account", "ann"));
        assertEquals("other", AesKeyStoreHelper.getPassword("account", "bob"));
    }

    @Test
    public void emptyOrMissingPasswordsAreRefused() {
        assertFalse(AesKeyStoreHelper.savePassword("", "account", "carl"));
        // A refused empty password writes nothing to carl's file.
        assertFalse(SharedPreferencesHelper.contains("account", "carl"));
        assertEquals("", AesKeyStoreHelper.getPassword("account", "dora"));
    }

    @Test
    public void tamperedOrUnseparatedTextDecryptsToNothing() {
        String encrypted = AesKeyStoreUtil.getInstance().encryptData("secret", "eve");
        // body is the index of the first character after the separator, where the text that
        // follows it begins.
        int body = encrypted.indexOf("IV_SEPARATOR") + "IV_SEPARATOR".length();
        // Swapping A and B makes sure the character really changes, whatever it was.
        char changed = encrypted.charAt(body) == 'A' ? 'B' : 'A';
        String tampered = encrypted.substring(0, body) + changed + encrypted.substring(body + 1);

        assertEquals("secret", AesKeyStoreUtil.getInstance().decryptData(encrypted, "eve"));
        assertEquals("", AesKeyStoreUtil.getInstance().decryptData(tampered, "eve"));
        // Removing every separator also yields the empty string rather than an exception.
        assertEquals("", AesKeyStoreUtil.getInstance().decryptData(encrypted.replace("IV_SEPARATOR", ""), "eve"));
    }
}
