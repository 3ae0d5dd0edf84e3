package com.melvovio.app.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app stores (preference values, the database password) with AES. The key is
 * derived from defaultKey and the app's package name; the same text always gives the same cipher text,
 * so a value derived through it (the database password) is stable. The last argument is what a call
 * returns when the text cannot be encrypted or decrypted.
 */
public class StringCipher {

	/** Set once at start by TCApplication, before anything is stored or read. */
	public static String defaultKey = "";

	private static Cipher cipher(Context context, int mode) throws Exception {
		String packageName = context == null ? "" : context.getPackageName();
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((defaultKey + ":" + packageName).getBytes(StandardCharsets.UTF_8));
		byte[] iv = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(hash), 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(hash, "AES"), new IvParameterSpec(iv));
		return c;
	}

	public static String encrypt(Context context, String text, String fallback) {
		if (text == null) {
			return fallback;
		}
		try {
			byte[] out = cipher(context, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			AppConfig.Dev.logTagged("StringCipher", "encrypt failed: " + e.getMessage());
			return fallback;
		}
	}

	public static String decrypt(Context context, String data, String fallback) {
		if (data == null) {
			return fallback;
		}
		try {
			byte[] in = Base64.decode(data, Base64.NO_WRAP);
			return new String(cipher(context, Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			AppConfig.Dev.logTagged("StringCipher", "decrypt failed: " + e.getMessage());
			return fallback;
		}
	}
}
