package com.torbeno.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 雜湊與密碼編碼
 */
public class Hash {
	/** Key of encryptXOR; the site server reverses the password with the same key. */
	private static final byte[] XOR_KEY = "torbeno".getBytes(StandardCharsets.US_ASCII);

	/** SHA-1 of the text's UTF-8 bytes, as 40 lowercase hex characters. */
	public static String getHash(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text's UTF-8 bytes XOR the key (repeated), as lowercase hex so that it travels in a URL. */
	public static String encryptXOR(String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++)
			b[i] ^= XOR_KEY[i % XOR_KEY.length];
		return toHex(b);
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
