package kd.bos.servicehelper.license;

/** Stand-in for a licence check's answer. */
public class LicenseCheckResult {
	private final Boolean hasLicense;

	public LicenseCheckResult(Boolean hasLicense) {
		this.hasLicense = hasLicense;
	}

	public Boolean getHasLicense() {
		return hasLicense;
	}
}
