/*
 * Produces lowercase hexadecimal MD5 digests of a string or a file; both digest paths share
 * md5(byte[]) for the hex conversion.
 */
package com.lenovo.pushservice.message.protocol.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 校验码加密工具
 */
public class LPEncryptUtil {

	/**
	 * 将md5摘要转为十六进制字符串
	 * 
	 * @param b
	 *            摘要二进制数据
	 * @return 十六进制字符串
	 */
	public static String md5(byte[] b) {
		StringBuffer buf = new StringBuffer("");
		for (int elem : b) {
			int i = elem;
			// Java bytes are signed, so byte -1 becomes 255 and prints as "ff". Values below 16
			// get a leading zero so each byte takes exactly two characters, and a 16-byte digest
			// gives 32.
			if (i < 0) {
				i += 256;
			}
			if (i < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}

	/**
	 * md5加密数据
	 * 
	 * @param plainText
	 *            明文
	 * @return md5加密字符串结果
	 */
	public static String md5(String plainText) {
		String re_md5 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			re_md5 = md5(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null when the MD5 algorithm is unavailable.
		return re_md5;
	}

	/**
	 * md5加密文件
	 * 
	 * @param file
	 *            待加密文件
	 * @return md5加密字符串结果
	 */
	public static String md5(File file) {
		FileInputStream fis = null;
		String re_md5 = null;// 结果
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[8192];// 读取数据流
			MessageDigest digest = MessageDigest.getInstance("MD5");// 数据校验器
			// Reads the file in 8192-byte chunks rather than all at once. Any failure, including a
			// missing file, closes the stream and returns null.
			for (int length = 0; (length = fis.read(buffer)) != -1;) {// 读数据
				digest.update(buffer, 0, length);// 数据加入校验器
			}
			re_md5 = md5(digest.digest());
			return re_md5;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
