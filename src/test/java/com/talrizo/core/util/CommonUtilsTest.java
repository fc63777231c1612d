/*
 * Checks several CommonUtils helpers. These are an RSA encrypt and decrypt round trip with keys
 * passed as Base64 strings, parsing of delimited integer lists, merging of id lists, and MD5 hex
 * digests.
 */
package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void rsaRoundTripOverSeveralBlocks() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        // NO_WRAP keeps line breaks out of the Base64 key strings.
        String pub = Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP);
        String priv = Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.NO_WRAP);
        StringBuilder text = new StringBuilder();
        // The numbers 0 to 9 take two bytes each with their commas and 10 to 39 take three, so the
        // text is 20 + 90 = 110 bytes.
        for (int i = 0; i < 40; i++) text.append(i).append(',');
        byte[] enc = CommonUtils.rsaEncrypt(pub, text.toString().getBytes("utf-8"), false);
        assertEquals(text.toString(), new String(CommonUtils.rsaDecrypt(priv, enc, false), "utf-8"));
    }

    @Test
    public void idListsAndMerge() {
        // Empty and non-numeric pieces are dropped and spaces are tolerated, so "1, 2,,x,3" yields
        // 1, 2, 3.
        assertEquals(Arrays.asList(1, 2, 3), CommonUtils.getIntList("1, 2,,x,3", ","));
        // The shared 9 appears once in the expected result, in the order 9, 5, 2.
        assertEquals(Arrays.asList(9L, 5L, 2L), CommonUtils.mergeOne(Arrays.asList(2L, 9L), Arrays.asList(5L, 9L)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.getMD5("abc"));
    }
}
