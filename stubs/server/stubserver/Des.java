/*
 * Stand-in for the app's own server (test and demo use only): the parameter cipher of the wire
 * protocol. enc = URL-encoded Base64 of DES/ECB/PKCS5Padding over the UTF-8 "k=v&..." string,
 * key "sT0lteTr". Public, so that test clients can build requests the way the app does.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Des {
	public static final String KEY = "sT0lteTr";

	private Des() {
	}

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory f = SecretKeyFactory.getInstance("DES");
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, f.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return c;
	}

	/** Base64 of the DES cipher text of plain (not URL-encoded). */
	public static String encrypt(String plain) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text of a Base64 DES cipher text, or null when it is not one. */
	public static String decrypt(String base64) {
		try {
			// a '+' that went through a form decoder comes back as a space
			byte[] data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The "enc=..." query part the app sends for the plain parameter string. */
	public static String encParam(String plain) {
		return "enc=" + urlEncode(encrypt(plain));
	}

	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// a stray '%' is kept as it is
			return s;
		}
	}

	/** Splits "k=v&k2=v2" into a map, URL-decoding the values when decode is set (the first of a repeated key wins). */
	public static Map<String, String> splitParams(String s, boolean decode) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null) {
			return m;
		}
		for (String part : s.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int i = part.indexOf('=');
			String k = i < 0 ? part : part.substring(0, i);
			String v = i < 0 ? "" : part.substring(i + 1);
			if (decode) {
				k = urlDecode(k);
				v = urlDecode(v);
			}
			if (!m.containsKey(k)) {
				m.put(k, v);
			}
		}
		return m;
	}
}
