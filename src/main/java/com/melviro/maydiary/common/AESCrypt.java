/*
 * Turns a password and a text into Base64 ciphertext and back; both directions build their cipher
 * through getCipher, so decrypt returns the text only when given the password used by encrypt.
 */
package com.melviro.maydiary.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC 加解密，密钥为密码的SHA-256，IV全零，结果Base64
 */
public class AESCrypt {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher getCipher(int mode, String password)
			throws GeneralSecurityException {
		// Hashing the UTF-8 bytes of the password gives exactly 32 bytes, the key length AES-256
		// needs, whatever the password length.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(
				password.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(
				new byte[16]));
		return cipher;
	}

	public static String encrypt(String password, String message)
			throws GeneralSecurityException {
		byte[] cipherText = getCipher(Cipher.ENCRYPT_MODE, password).doFinal(
				message.getBytes(UTF8));
		return Base64.encodeToString(cipherText, Base64.NO_WRAP);
	}

	public static String decrypt(String password, String base64)
			throws GeneralSecurityException {
		byte[] decoded = Base64.decode(base64, Base64.NO_WRAP);
		// A wrong password usually fails the PKCS5 padding check and throws a
		// GeneralSecurityException instead of returning text.
		return new String(getCipher(Cipher.DECRYPT_MODE, password).doFinal(
				decoded), UTF8);
	}
}
