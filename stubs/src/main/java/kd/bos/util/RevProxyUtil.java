package kd.bos.util;

/** Stand-in for the platform's reverse-proxy helper. */
public class RevProxyUtil {

	public static String addSlash(String url) {
		return url == null || url.endsWith("/") ? url : url + "/";
	}
}
