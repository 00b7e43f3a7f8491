/*
 * Encrypts a UTF-8 string with DES in CBC mode with PKCS5 padding and returns Base64 without line
 * breaks; the key bytes also serve as the IV.
 */
package com.fenrarix.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密（CBC，PKCS5填充，密钥兼作向量），结果为Base64
 */
public class DES {

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		// The key must encode to exactly 8 bytes, because a DES IV must be 8 bytes and init throws
		// otherwise.
		byte[] key = encryptKey.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
	}
}
