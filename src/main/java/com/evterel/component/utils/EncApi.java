package com.evterel.component.utils;

import android.util.Base64;

import com.evterel.component.app.XApp;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key kept in prefs "aes_password" (set after each SMS send).
 */
public class EncApi {

    private static final EncApi INSTANCE = new EncApi();

    public static EncApi getInstance() {
        return INSTANCE;
    }

    /**
     * Read on every use, since the key changes after login codes are sent.
     */
    public String getPassword() {
        return XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
    }

    /**
     * @return Base64 of the cipher text, without line breaks
     */
    public String en(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(getPassword().getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
