package kd.bos.url;

/** Stand-in for the platform's URL service: the domain and context of the platform, from the system property domain.contextUrl. */
public class UrlService {

	public static String getDomainContextUrl() {
		return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
	}
}
