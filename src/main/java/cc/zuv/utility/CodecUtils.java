/*
 * Computes lowercase hex MD5 digests. Text is hashed through DigestCoder; files are streamed
 * through MessageDigest in chunks.
 */
package cc.zuv.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cc.zuv.ZuvException;
import cc.zuv.IERRCode;

/**
 * 编码工具
 */
public class CodecUtils {

	/**
	 * 文本(UTF-8)的 MD5, 小写十六进制
	 */
	public static String md5(String data) {
		return DigestCoder.getHexString(DigestCoder.Digest("MD5", data));
	}

	/**
	 * 文件内容的 MD5, 小写十六进制
	 */
	public static String md5(File file) {
		// The file is read in 8192-byte chunks, so it is never held in memory whole, and
		// try-with-resources closes the stream on every path.
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return DigestCoder.getHexString(md.digest());
		} catch (IOException e) {
			// Read failures and a missing MD5 provider are both rethrown as ZuvException with the
			// failure code and the original cause.
			throw new ZuvException("文件读取失败", IERRCode.ERRCODE_FAILURE, e);
		} catch (NoSuchAlgorithmException e) {
			throw new ZuvException("MD5", IERRCode.ERRCODE_FAILURE, e);
		}
	}
}
