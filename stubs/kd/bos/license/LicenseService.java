// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.license;

/** The platform's licence service. This stand-in holds no licences: it refuses every request. */
public class LicenseService {
	public static boolean hasLicense(Long orgId, String appId) {
		return false;
	}
}
