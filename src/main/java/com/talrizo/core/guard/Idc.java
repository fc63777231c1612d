/*
 * Exposes two native device-identifier methods from the idc library and RSA encryption of text
 * under a Base64 public key. rsaEncrypt decodes the X.509 key and encrypts the UTF-8 bytes in
 * blocks of at most 117 bytes with PKCS#1 padding. It joins the cipher blocks and returns them
 * Base64-encoded.
 */
package com.talrizo.core.guard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Idc {

    public native String identifier(Context context);

    public native String identifierV2(Context context);

    static {
        // Runs once at class initialisation; if the library cannot be found, class loading fails
        // with an error.
        System.loadLibrary("idc");
    }

    private static PublicKey getPublicKey(final String base64) throws Exception {

        final byte[] publicKey = Base64.decode(base64, Base64.DEFAULT);

        final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);

        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return keyFactory.generatePublic(publicKeySpec);

    }

    @SuppressLint("TrulyRandom")
    public String rsaEncrypt(final String base64, final String content) throws Exception {

        final PublicKey publicKey = getPublicKey(base64);

        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        InputStream is = new ByteArrayInputStream(content.getBytes("utf-8"));

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int readLength = 0;

        // 117 bytes is the PKCS#1 v1.5 payload limit for a 1024-bit key (128 - 11); e.g. 300 bytes
        // of text become blocks of 117, 117 and 66.
        final byte[] tmp = new byte[117];

        while ((readLength = is.read(tmp)) != -1) {
            // A fresh array of exactly readLength bytes keeps the last, shorter block from
            // carrying stale bytes left in tmp.
            final byte[] tmp2 = new byte[readLength];

            for(int i=0; i<readLength; i++) {
                tmp2[i] = tmp[i];
            }

            // Each block is encrypted on its own and the results are appended, so the output is a
            // run of key-sized cipher blocks.
            baos.write(cipher.doFinal(tmp2));
        }

        // Base64.DEFAULT inserts line breaks into the encoded text.
        return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT), "utf-8");
    }


}
