package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Stand-in for the platform's encrypter: encodes a text as Base64 so that it is not shown as it is, and decodes it. */
public class Encrypters {
	private static final String PREFIX = "d@f*g:";

	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The text of an encoded one; stored values mark their encoding with the prefix "d@f*g:". */
	public static String decode(String text) {
		String encoded = text.startsWith(PREFIX) ? text.substring(PREFIX.length()) : text;
		return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}
