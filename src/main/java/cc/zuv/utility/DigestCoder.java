/*
 * Hashes UTF-8 text with a named MessageDigest algorithm and renders bytes as lowercase hex.
 */
package cc.zuv.utility;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要编码
 */
public class DigestCoder {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 按算法(如 "MD5")计算 UTF-8 文本的摘要
	 */
	public static byte[] Digest(String algorithm, String data) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// A null data value throws NullPointerException.
			return md.digest(data.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name becomes an unchecked IllegalArgumentException carrying
			// that name.
			throw new IllegalArgumentException(algorithm, e);
		}
	}

	/**
	 * 小写十六进制
	 */
	public static String getHexString(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask after the shift drops sign extension: byte 0xAB (-85) gives HEX[0xa] and
			// HEX[0xb], "ab".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
