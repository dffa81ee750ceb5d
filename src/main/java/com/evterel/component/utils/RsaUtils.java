package com.evterel.component.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * RSA/ECB/PKCS1Padding; data longer than one block (key bytes - 11) goes in blocks whose
     * cipher texts are joined.
     *
     * @param publicKey Base64 of the X.509 public key
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = key.getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        // an empty value still gives one block
        do {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            offset += block;
        } while (offset < data.length);
        return out.toByteArray();
    }
}
