/*
 * Keeps a password as ciphertext. Save encrypts it with the key set named by alias and stores it
 * under alias in the given file. Get reverses both steps, and delete removes the entry.
 */
package com.telrotra.shooting;

public class AesKeyStoreHelper {

    public static boolean savePassword(String pwd, String fileName, String alias) {

        String encryptedPassword = AesKeyStoreUtil.getInstance().encryptData(pwd , alias);

        // An empty result means encryption failed, so nothing is stored.
        if(encryptedPassword.isEmpty()) {
           return false;
        }

        System.out.println("encryptedPassword:" + encryptedPassword);

        return SharedPreferencesHelper.saveData(fileName, encryptedPassword, alias);
    }

    public static String getPassword(String fileName, String alias) {
        String encryptedPassword = (String) SharedPreferencesHelper.getData(fileName, "", alias);

        // A missing entry reads back as the empty default, which is passed on as-is.
        if(encryptedPassword.isEmpty()) {
            return "";
        }

        return AesKeyStoreUtil.getInstance().decryptData(encryptedPassword , alias);
    }

    public static boolean deletePassword(String fileName, String alias) {
        return SharedPreferencesHelper.remove(fileName, alias);
    }
}
