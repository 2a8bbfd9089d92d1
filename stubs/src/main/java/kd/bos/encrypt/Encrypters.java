package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Stand-in for the platform's encrypter: encodes a text as Base64 so that it is not shown as it is. */
public class Encrypters {

	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
