package kd.bos.servicehelper.license;

/** Stand-in for the licence server: it always refuses, for every product group. */
public class LicenseServiceHelper {

	public static LicenseCheckResult checkPerformGroup(String group) {
		return new LicenseCheckResult(Boolean.FALSE);
	}
}
