package cn.soltetro.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text with Base64 (NO_WRAP) output; the request parameter
 * cipher of the app (see CommUtils.GetEncryptPara). The key is the first 8 bytes of the key text.
 */
public class DESutil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static SecretKey makeKey(String key) throws Exception {
		byte[] kb = new byte[8];
		byte[] src = key == null ? new byte[0] : key.getBytes(UTF8);
		System.arraycopy(src, 0, kb, 0, Math.min(8, src.length));
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(kb));
	}

	/** Encrypts data; returns the Base64 text, or "" on failure. */
	public static String encrypt(String data, String key) {
		if (data == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
			byte[] out = cipher.doFinal(data.getBytes(UTF8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.PST(e);
			return "";
		}
	}

	/** Decrypts Base64 text made by encrypt; returns "" on failure (bad text or key). */
	public static String decrypt(String data, String key) {
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
			byte[] out = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(out, UTF8);
		} catch (Exception e) {
			return "";
		}
	}
}
