/*
 * Wraps CommonUtils RSA calls: encoding turns UTF-8 text into ciphertext with PUBLIC_KEY, and
 * decoding reverses it with PRIVATE_KEY. The String variants carry the ciphertext through
 * ISO-8859-1, which maps each byte to one char and back, so encodeString output can be fed to
 * decodeString. Errors return null.
 */
package com.talrizo.core.util;

public class RsaStringCodec {
	private static final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";
	private static final String PUBLIC_KEY="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD8g9ltfbzW3acKg42oXvHDXptzoRLrZujS5005PpYZLl8tY7O4T97x85fXmDlbS4ET2YdXU8VQtiZ2ZbppBWRCBIrwhNDWMlmEIi3UQfsucDS1uariKa4Jdk61ocHzTn3k3t7A/8QCWVJkhb2FmbOFAtaAE+VCOcpN/YobsgV5mwIDAQAB";
	public static byte[] encode(String input) {
		if(input == null)
			 return null;
		try {
			return CommonUtils.rsaEncrypt(PUBLIC_KEY, input.getBytes("utf-8"), false);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Unlike encode, a null input fails inside the try and so also returns null.
	 */
	public static String encodeString(String input) {
		try {
			return new String(CommonUtils.rsaEncrypt(PUBLIC_KEY, input.getBytes("utf-8"), false), "ISO-8859-1");
		} catch (Exception e) {
		}
		return null;
	}

	public static String decode(byte[] input) {
		if(input == null)
			 return null;
		try {
			return new String(CommonUtils.rsaDecrypt(PRIVATE_KEY, input, false), "utf-8");
		} catch (Exception e) {
		}
		return null;
	}

	public static String decodeString(String input) {
		try {
			return new String(CommonUtils.rsaDecrypt(PRIVATE_KEY, input.getBytes("ISO-8859-1"), false), "utf-8");
		} catch (Exception e) {
		}
		return null;
	}

}
