/*
 * Encrypts and decrypts strings with a random 128-bit AES-GCM key, which is itself wrapped by an
 * RSA key pair kept in the Android KeyStore. For each alias, the first encryption creates the RSA
 * pair under alias plus "RSAKEY". It also creates the wrapped AES key, saved through
 * SharedPreferencesHelper under alias plus "AESKEY". Every later operation unwraps that key again
 * before use. Decryption never creates keys. The output is the Base64 IV, then a fixed separator,
 * then the Base64 ciphertext.
 */
package com.telrotra.shooting;

import android.app.Activity;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class AesKeyStoreUtil {
    private final String x500PrincipalName = "CN=MyKey, O=Android Authority";
    private final String AES_MODE = "AES/GCM/NoPadding";
    private final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * Contains an underscore, which Base64.DEFAULT output never contains, so splitting on it
     * cannot cut inside the IV or the ciphertext.
     */
    private final String IV_SEPARATOR = "IV_SEPARATOR";

    private static AesKeyStoreUtil instance;
    private KeyStore keyStore;
    private Activity activity;

    /**
     * Creates the single instance on the first call; the loaded KeyStore and the cached Activity
     * live in it across calls.
     */
    public static AesKeyStoreUtil getInstance() {
        if(instance == null) {
            instance = new AesKeyStoreUtil();
        }

        return instance;
    }

    private AesKeyStoreUtil() {
    }

    /**
     * Loads the AndroidKeyStore once under the class lock, then makes sure keys exist for alias;
     * bIsDecrypt true skips key creation. Errors are printed and swallowed, so after a failed load
     * the later steps return empty results.
     */
    private void initKeyStore(String alias, boolean bIsDecrypt) {

        synchronized (AesKeyStoreUtil.class) {
            try {
                if (keyStore == null) {
                    keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);

                    // The AndroidKeyStore is loaded with a null parameter, and it must be loaded
                    // before any alias lookup.
                    keyStore.load(null);
                    keyStore.aliases();
                }

                createNewKeys(alias, bIsDecrypt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the static currentActivity field of Unity's player class by reflection and caches it.
     * It returns null if the class or field is not available. The key-pair spec builder uses the
     * result as its context.
     */
    private Activity GetActivity()
    {
        if(activity == null)
        {
            try
            {
                Class<?> classtype = Class.forName ("com.unity3d.player.UnityPlayer");
                activity = (Activity)classtype.getDeclaredField("currentActivity").get(classtype);
            }
            catch(Exception ex)
            {
                System.out.println("GetActivity Exception:"+ex.getMessage());
            }
        }

        return activity;
    }

    /**
     * Wraps data with the public key from the alias's certificate and returns Base64 text, or an
     * empty string on any failure.
     */
    private String encryptByRSA(byte[] data, String keyAlias)
    {
        try {
            PublicKey publicKey = keyStore.getCertificate(keyAlias).getPublicKey();
            Cipher cipher = Cipher.getInstance (RSA_MODE);

            cipher.init (Cipher.ENCRYPT_MODE, publicKey);

            return Base64.encodeToString (cipher.doFinal (data), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unwraps with the private key; returns null if the alias has no key, the text is not valid
     * Base64, or decryption fails.
     */
    private byte[] decryptByRSA(String encryptStr, String keyAlias)
    {
        try {
            PrivateKey privateKey = (PrivateKey) keyStore.getKey (keyAlias, null);

            if(privateKey == null) {
                return null;
            }

            Cipher cipher = Cipher.getInstance (RSA_MODE);
            cipher.init (Cipher.DECRYPT_MODE, privateKey);

            return cipher.doFinal (Base64.decode (encryptStr, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Generates an RSA pair directly inside the AndroidKeyStore under keyAlias. Its self-signed
     * certificate has serial number 1 and is valid from now for ten years.
     */
    private void generateRSAKey_BelowApi23(String keyAlias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException
    {
        Calendar start = Calendar.getInstance ();
        Calendar end = Calendar.getInstance ();

        end.add (Calendar.YEAR, 10);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder (GetActivity ())
                .setAlias (keyAlias)
                .setSubject (new X500Principal (x500PrincipalName))
                .setSerialNumber (BigInteger.ONE)
                .setStartDate (start.getTime ())
                .setEndDate (end.getTime ())
                .build ();

        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance ("RSA", KEYSTORE_PROVIDER);
        kpGenerator.initialize (spec);
        kpGenerator.generateKeyPair ();

    }

    /**
     * Handles three cases. With no RSA pair, it creates the pair plus a fresh AES key. With a pair
     * but no stored AES key, it wraps a new AES key with the existing pair. With both present, it
     * does nothing.
     */
    private void createNewKeys(String alias, boolean bIsDecrypt)
    {
        if(bIsDecrypt) {
            return;
        }

        if(alias.isEmpty() || alias == null) {
            return ;
        }

        try {
            String keyAlias = alias + "RSAKEY";

            if(!keyStore.containsAlias(keyAlias)) {
                generateRSAKey_BelowApi23 (keyAlias);

                // 16 random bytes give an AES-128 key; only its RSA-wrapped Base64 form is stored.
                byte[] aesKey = new byte[16];
                SecureRandom secureRandom = new SecureRandom();
                secureRandom.nextBytes(aesKey);

                String aesKeyAlias = alias + "AESKEY";

                // If wrapping fails, the empty string from encryptByRSA is saved, and encryptData
                // then treats the key as missing.
                SharedPreferencesHelper.saveData(alias, encryptByRSA(aesKey, keyAlias), aesKeyAlias);
            } else {
                String aesKeyAlias = alias + "AESKEY";

                // if AESKEY exists, don't create new keys
                boolean bContains = SharedPreferencesHelper.contains(alias , aesKeyAlias);

                if(!bContains) {
                    byte[] aesKey = new byte[16];
                    SecureRandom secureRandom = new SecureRandom();
                    secureRandom.nextBytes(aesKey);

                    SharedPreferencesHelper.saveData(alias, encryptByRSA(aesKey, keyAlias), aesKeyAlias);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty string for empty input, for missing or unreadable keys, and for any cipher
     * error.
     */
    public String encryptData(String plainText, String alias) {

        if(plainText.isEmpty() || alias.isEmpty()) {
            return "";
        }

        initKeyStore(alias, false);

        try {
            String aesKeyAlias = alias + "AESKEY";
            String encryptedAESKey = (String) SharedPreferencesHelper.getData(alias, "", aesKeyAlias);

            if(encryptedAESKey.isEmpty()) {
                return "";
            }

            byte[] aesKey = decryptByRSA(encryptedAESKey, alias + "RSAKEY");

            if(aesKey == null) {
                return "";
            }

            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, AES_MODE);

            Cipher cipher = Cipher.getInstance(AES_MODE);

            // No IV is passed, so the cipher picks a fresh random one on each call; getIV returns
            // it so it can be stored with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            // getBytes uses the platform default charset, matching the new String in decryptData;
            // the GCM authentication tag is appended to the output.
            byte[] encodedBytes = cipher.doFinal(plainText.getBytes());

            return addIVtoEncryptedStr(cipher.getIV(), encodedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String addIVtoEncryptedStr(byte[] IV, byte[] encryptedData) {
        // Base64.DEFAULT may insert line breaks; decode with the same flag accepts them.
        return Base64.encodeToString(IV, Base64.DEFAULT) + IV_SEPARATOR + Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    public String decryptData(String encryptedData, String alias) {

        if(encryptedData.isEmpty() || alias.isEmpty()) {
            return "";
        }

        // Passing true means no keys are created; if the alias has none, the lookups below return
        // empty.
        initKeyStore(alias, true);

        try {
            String aesKeyAlias = alias + "AESKEY";
            String encryptedAESKey = (String) SharedPreferencesHelper.getData(alias, "", aesKeyAlias);

            if(encryptedAESKey.isEmpty()) {
                return "";
            }

            byte[] aesKey = decryptByRSA(encryptedAESKey, alias + "RSAKEY");

            if(aesKey == null) {
                return "";
            }

            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, AES_MODE);

            // For input shaped "ivB64" + IV_SEPARATOR + "dataB64", values[0] is the IV and
            // values[1] the ciphertext. Input without the separator throws on values[1], and the
            // method returns empty.
            String[] values = encryptedData.split(IV_SEPARATOR);
            byte[] IV = Base64.decode(values[0], Base64.DEFAULT);
            byte[] encryptedBytes = Base64.decode(values[1], Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance(AES_MODE);
            // 128 is the authentication tag length in bits. doFinal throws when the tag does not
            // match, so altered data or a wrong key returns empty.
            GCMParameterSpec spec = new GCMParameterSpec(128, IV);

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, spec);

            byte[] encodedBytes = cipher.doFinal(encryptedBytes);

            return new String(encodedBytes);
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
