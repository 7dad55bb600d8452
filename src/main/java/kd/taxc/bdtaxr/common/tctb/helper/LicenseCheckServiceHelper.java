package kd.taxc.bdtaxr.common.tctb.helper;

import kd.bos.license.LicenseService;

public class LicenseCheckServiceHelper {
	/** Asks the platform whether the org holds the app's licence; true means it does not. */
	public static boolean check(Long orgId, String entityNumber, String appId) {
		return !LicenseService.hasLicense(orgId, appId);
	}
}
